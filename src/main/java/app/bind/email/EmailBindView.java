package app.bind.email;

import android.graphics.Bitmap;

import app.context.ContextProvider;

/**
 * getContext() must return a BindingEmailActivity because the presenter casts it to one.
 */
public interface EmailBindView extends ContextProvider {
    /**
     * 获取邮箱
     * @return String
     */
    String getEmail();

    /**
     * 获取验证码内容
     * @return String
     */
    String getVerificationCode();

    /**
     * 绑定成功.
     */
    void onSuccess();

    /**
     * 显示验证码短时间内被拉取错误的提示.
     */
    void showRateLimited();

    /**
     * 显示绑定时 - 验证码错误的提示
     */
    void showCodeError();

    /**
     * 显示验证码本月获取次数已达上限的提示
     */
    void showMonthlyLimit();

    /**
     * 显示图形验证码
     * @param captcha bitmap
     */
    void showCaptcha(Bitmap captcha);

    /**
     *获取图形验证码输入内容
     */
    String getCaptchaCode();

    /**
     * 显示图形验证码错误提示
     */
    void showCaptchaError();

    /**
     * 刷新图形验证码
     */
    void refreshCaptcha();

    /**
     * 显示验证码当天获取次数已达上限的提示
     */
    void showDailyLimit();

    /**
     * 重发获取验证码启用
     * @param resend 是否重发
     * @param remainTime 剩余时间
     */
    void setResendEnabled(boolean resend, long remainTime);

    /**
     * Called once the code request succeeds. The presenter does not check that the view is
     * attached first.
     */
    void onCodeSent();
}
