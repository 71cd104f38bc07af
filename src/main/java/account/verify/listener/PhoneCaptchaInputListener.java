/*
 * Reacts to a refresh tap on the phone verification screen's captcha. It shows a loading indicator
 * and calls VerifyPhonePresenter.requestCaptcha, whose callbacks hide the indicator again.
 */
package account.verify.listener;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.widget.CaptchaCodeInput;
import com.transsion.xuanniao.account.verify.view.VerifyPhoneActivity;

public class PhoneCaptchaInputListener implements CaptchaCodeInput.OnRefreshListener {

    public final VerifyPhoneActivity activity;

    public PhoneCaptchaInputListener(VerifyPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        // 点击刷新验证码
        activity.showLoading(activity.getString(R.string.xn_loading));
        activity.presenter.requestCaptcha();
    }
}
