/*
 * Dialog button handler that only records a "later" choice through AthenaImpl; it starts no screen
 * and changes no state.
 */
package account.pwd.ui;

import android.app.Activity;
import android.content.DialogInterface;

import tech.palm.lib.athena.AthenaImpl;

public class LaterClickListener implements DialogInterface.OnClickListener {

    public final Activity activity;

    public LaterClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AthenaImpl.getInstance(activity).noPasswordCl("later");
    }
}
