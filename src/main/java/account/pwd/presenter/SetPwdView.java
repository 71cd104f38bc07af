/*
 * View contract for setting a password and showing the result.
 */
package account.pwd.presenter;

import app.context.ContextProvider;

public interface SetPwdView extends ContextProvider {

    String getPassword();

    void showSetPwdSuccess();

    void showTicketInvalid();
}
