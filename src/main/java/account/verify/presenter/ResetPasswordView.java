/*
 * Contract between the reset-password presenter and its screen: the presenter reads captcha, email
 * and code text through it and reports captcha images, countdown ticks, send state and each server
 * outcome back.
 */
package account.verify.presenter;

import android.graphics.Bitmap;

import app.context.ContextProvider;

public interface ResetPasswordView extends ContextProvider {

    String getCaptchaCode();

    String getEmail();

    String getVerificationCode();

    void showCaptcha(Bitmap bitmap);

    void onCodeSent();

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
