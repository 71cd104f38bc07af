/*
 * Holds the login activity for an AccountInput input listener; the class declares no methods of
 * its own.
 */
package app.login.listener;

import com.transsion.xuanniao.account.comm.widget.AccountInput;
import com.transsion.xuanniao.account.login.view.LoginActivity;

public class AccountInputListener implements AccountInput.InputListener {
    public final LoginActivity activity;

    public AccountInputListener(LoginActivity activity) {
        this.activity = activity;
    }

}
