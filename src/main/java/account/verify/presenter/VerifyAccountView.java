/*
 * Contract for VerifyAccountPresenter's screen: it supplies account type, account text, captcha
 * and code input, and receives the captcha bitmap, country changes, countdown updates and each
 * request's outcome.
 */
package account.verify.presenter;

import android.graphics.Bitmap;

import app.context.ContextProvider;

public interface VerifyAccountView extends ContextProvider {

    String getCaptchaCode();

    String getVerificationCode();

    int getAccountType();

    String getAccount();

    void showCaptcha(Bitmap bitmap);

    void onCountryChanged();

    void onCodeSent();

    void onInvalidCaptcha();

    void onVerifyCodeInvalid();

    void onAccountExists();

    void onAccountNotFound();

    void onAccountNotRegistered();

    void onVerifySuccess();

    void refreshCaptcha();

    void updateCountdown(boolean enable, long leavingSec);
}
