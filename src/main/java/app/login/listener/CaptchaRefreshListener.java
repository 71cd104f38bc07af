/*
 * Refresh handler for the login captcha: it reports a picture-verify click when the presenter is
 * captcha limited, then shows a loading indicator and requests a new captcha unless a limit
 * countdown is running.
 */
package app.login.listener;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.widget.CaptchaCodeInput;
import com.transsion.xuanniao.account.login.view.LoginActivity;

import tech.palm.lib.athena.AthenaImpl;

public class CaptchaRefreshListener implements CaptchaCodeInput.OnRefreshListener {
    public final LoginActivity activity;

    public CaptchaRefreshListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        if (activity.presenter.captchaLimited) {
            AthenaImpl.getInstance(activity).picVerifyCl();
        }
        // The report above still fires during a countdown; only the loading indicator and the
        // request are skipped.
        if (activity.presenter.isCaptchaLimitCountingDown()) {
            return;
        }
        activity.showLoading(activity.getString(R.string.xn_loading));
        activity.presenter.requestCaptcha(null);
    }
}
