/*
 * Opens the privacy center from the login screen: each click starts PrivacyCenterActivity with the
 * is_oobe extra set to false, and this handler does not finish the login activity.
 */
package app.login.listener;

import android.content.Intent;
import android.view.View;

import com.transsion.xuanniao.account.help.view.PrivacyCenterActivity;
import com.transsion.xuanniao.account.login.view.LoginActivity;

public class PrivacyCenterClickListener implements View.OnClickListener {
    public final LoginActivity activity;

    public PrivacyCenterClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent i = new Intent(activity, PrivacyCenterActivity.class);
        i.putExtra("is_oobe", false);
        activity.startActivity(i);
    }
}
