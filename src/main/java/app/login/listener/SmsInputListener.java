/*
 * Holds the login activity for SmsCodeInput input events but adds no methods, so it keeps whatever
 * default behaviour the interface defines.
 */
package app.login.listener;

import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.account.login.view.LoginActivity;

public class SmsInputListener implements SmsCodeInput.OnInputListener {
    public final LoginActivity activity;

    public SmsInputListener(LoginActivity activity) {
        this.activity = activity;
    }

}
