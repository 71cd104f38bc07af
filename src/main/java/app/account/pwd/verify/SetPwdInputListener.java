/*
 * Links a SetPwdActivity to a PasswordInput focus-change callback by holding the activity passed
 * to its constructor.
 */
package app.account.pwd.verify;

import com.transsion.xuanniao.account.comm.widget.PasswordInput;
import com.transsion.xuanniao.account.pwd.view.SetPwdActivity;

public class SetPwdInputListener implements PasswordInput.FocusChangeCallback {

    public final SetPwdActivity activity;

    public SetPwdInputListener(SetPwdActivity activity) {
        this.activity = activity;
    }

}
