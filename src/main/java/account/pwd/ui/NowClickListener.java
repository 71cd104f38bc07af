/*
 * Dialog button handler that opens SetPwdActivity for a result and records a "now" choice through
 * AthenaImpl.
 */
package account.pwd.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.transsion.xuanniao.account.pwd.view.SetPwdActivity;

import tech.palm.lib.athena.AthenaImpl;

public class NowClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public NowClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(activity, SetPwdActivity.class);
        // The result returns to the given activity's onActivityResult under request code 9001, so
        // that activity must match this same value.
        activity.startActivityForResult(intent, 9001);
        AthenaImpl.getInstance(activity).noPasswordCl("now");

    }
}
