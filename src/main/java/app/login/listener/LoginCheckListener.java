/*
 * Copies each checked-state change it receives onto the login activity's agreementCheck, so the
 * two checkboxes stay in step.
 */
package app.login.listener;

import android.widget.CompoundButton;

import com.transsion.xuanniao.account.login.view.LoginActivity;

public class LoginCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final LoginActivity activity;

    public LoginCheckListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.agreementCheck.setChecked(isChecked);
    }
}
