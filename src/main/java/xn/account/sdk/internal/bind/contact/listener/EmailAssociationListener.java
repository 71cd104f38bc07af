package xn.account.sdk.internal.bind.contact.listener;

import com.transsion.xuanniao.account.bind.contact.view.BindingEmergencyContactActivity;
import com.transsion.xuanniao.account.comm.widget.EmailInput;

public class EmailAssociationListener implements EmailInput.AssociationListener {
    public final BindingEmergencyContactActivity activity;

    public EmailAssociationListener(BindingEmergencyContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVisibilityChanged(boolean visibility) {
    }
}
