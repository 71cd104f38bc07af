/*
 * View contract for the password check: reads input, shows wrong password, the lock countdown and
 * success.
 */
package account.pwd.presenter;

import app.context.ContextProvider;

public interface VerifyPwdView extends ContextProvider {
    String getPassword();

    void showWrongPassword();

    void showLimitCountdown(boolean running, long millisUntilFinished);

    void onSuccess();
}
