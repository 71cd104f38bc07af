/*
 * Screen contract for login. Getters supply the entered account, password, SMS code, captcha and
 * login type. Callbacks report results back to the screen, such as success, captcha and credential
 * errors, send limits, locks and loaded policies or accounts.
 */
package app.login.presenter;

import android.graphics.Bitmap;

import app.context.ContextProvider;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.LoginRes;
import com.transsion.xuanniao.account.model.data.PolicyRes;

public interface LoginView extends ContextProvider {
    int getType();

    String getPassword();

    String getCaptchaCode();

    String getAccount();

    String getSmsCode();

    void showCaptchaInput();

    void onLoginSuccess(String eventType, LoginRes data);

    void showDailyLimit();

    void onCaptchaFailed();

    /**
     * type carries the request type string, such as the "Policy" or "usage" values the policy
     * links send.
     */
    void onPolicyLoaded(PolicyRes res, String type);

    void openThirdPartyAuth(int type, String token);

    void showPwdCaptchaError();

    void showCodeCaptchaError();

    void refreshView();

    void showAccountPwdError();

    boolean isCaptchaShown();

    void onAccountLoaded(AccountRes response);

    void showCaptcha(String captchaCode, Bitmap captcha);

    void showAccountLocked(long unlockTime);

    void showCodeLimit();

    void onSmsCodeSent();

    void showMonthlyLimit();

    void showCodeError();

    /**
     * show turns the countdown on or off, and count is the remaining amount to display.
     */
    void setPwdLimitCountdown(boolean show, long count);

    /**
     * Same pattern as setPwdLimitCountdown, applied to the captcha limit.
     */
    void setCaptchaLimitCountdown(boolean show, long count);
}
