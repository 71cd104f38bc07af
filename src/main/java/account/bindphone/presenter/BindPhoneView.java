/*
 * Defines what the bind-phone presenter needs from its screen: reading the phone, captcha and SMS
 * code inputs, and reacting to captcha, code, binding, limit, countdown and country results.
 */
package account.bindphone.presenter;

import android.graphics.Bitmap;

import app.context.ContextProvider;

public interface BindPhoneView extends ContextProvider {
    String getPhone();

    String getCaptchaCode();

    String getVerificationCode();

    void showCaptcha(Bitmap bitmap);

    void onCaptchaExpired();

    void onCodeSent();

    void onSuccess();

    void onBindRateLimited();

    void onSessionExpired();

    void onAcquireCodeLimited();

    void onAcquireCodeRetry();

    void onCaptchaLimited();

    void updateCountdown(boolean on, long seconds);

    void onCountryChanged();
}
