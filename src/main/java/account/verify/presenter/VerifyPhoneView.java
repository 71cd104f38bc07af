/*
 * Contract for a phone verification screen: it supplies captcha, phone number and code input, and
 * receives captcha images, country changes, countdown updates, send-control state and the result
 * of each request.
 */
package account.verify.presenter;

import android.graphics.Bitmap;

import app.context.ContextProvider;

public interface VerifyPhoneView extends ContextProvider{

    String getCaptchaCode();

    String getPhoneNumber();

    String getVerificationCode();

    void showCaptcha(Bitmap bitmap);

    void onCodeSent();

    void onCountryChanged();

    void onInvalidCaptcha();

    void onVerifyCodeInvalid();

    void setSendEnabled(boolean enabled);

    void onVerifySuccess();

    void onAccountExists();

    void onAccountNotFound();

    void showPasswordExists();

    void refreshCaptcha();

    void updateCountdown(boolean enable, long leavingSec);
}
