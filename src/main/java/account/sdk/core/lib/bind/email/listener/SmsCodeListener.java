package account.sdk.core.lib.bind.email.listener;

import com.transsion.xuanniao.account.bind.email.view.BindingEmailActivity;
import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;

public class SmsCodeListener implements SmsCodeInput.OnCodeListener {
    public final BindingEmailActivity activity;

    public SmsCodeListener(BindingEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetCode() {
        activity.presenter.requestCode();
    }

    @Override
    public void onReset() {
        BindingEmailActivity.updateGetCodeState(activity);
    }
}
