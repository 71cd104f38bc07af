package app.login.presenter;

import android.graphics.Bitmap;

import app.context.ContextProvider;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.LoginRes;
import com.transsion.xuanniao.account.model.data.PolicyRes;

public interface LoginView extends ContextProvider {
    int getType();

    String getAccount();

    String getCode();

    String getName();

    String getPhone();

    void resetForm();

    void onLoginSuccess(String account, LoginRes data);

    void onLoginFailed();

    void onSendCodeFailed();

    void onPolicyLoaded(PolicyRes res, String type);

    void showMessage(int id, String msg);

    void showPolicy();

    void showCodeCaptchaError();

    void refreshView();

    void goBack();

    boolean isSmsLogin();

    void onAccountLoaded(AccountRes response);

    void showAvatar(String name, Bitmap bmp);

    void startCountdown(long count);

    void showCodeLimit();

    void onSmsCodeSent();

    void hideKeyboard();

    void showCodeError();

    void setCountdown(boolean show, long count);

    void updateCountdown(boolean show, long count);
}
