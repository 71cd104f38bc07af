/*
 * Responds to a captcha refresh request by showing a loading indicator on the binding screen and
 * having its presenter fetch a new captcha image.
 */
package account.bindphone.listener;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.bind.phone.view.BindingPhoneActivity;
import com.transsion.xuanniao.account.comm.widget.CaptchaCodeInput;

public class CaptchaInputListener implements CaptchaCodeInput.OnRefreshListener {
    public final BindingPhoneActivity activity;

    public CaptchaInputListener(BindingPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.showLoading(activity.getString(R.string.xn_loading));
        // Both the success and error handlers of the presenter's captcha request hide the loading
        // indicator while the view is attached.
        activity.presenter.requestCaptcha();
    }
}
