package account.pwd.presenter;

import app.context.ContextProvider;

public interface SetPwdView extends ContextProvider {

    String getPublicKey();

    void showSetPwdSuccess();

    void showTicketInvalid();
}
