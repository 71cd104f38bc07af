package account.sdk.core.lib.bind.email.listener;

import com.transsion.xuanniao.account.bind.email.view.BindingEmailActivity;
import com.transsion.xuanniao.account.comm.widget.EmailInput;

public class EmailAssociationListener implements EmailInput.AssociationListener {
    public final BindingEmailActivity activity;

    public EmailAssociationListener(BindingEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVisibilityChanged(boolean visibility) {
    }
}
