package account.sdk.core.lib.bind.email.listener;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.bind.email.view.BindingEmailActivity;
import com.transsion.xuanniao.account.comm.widget.CaptchaCodeInput;

public class CaptchaListener implements CaptchaCodeInput.OnRefreshListener {
    public final BindingEmailActivity activity;

    public CaptchaListener(BindingEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.showLoading(activity.getString(R.string.xn_loading));
        activity.presenter.requestCaptcha();
    }
}
