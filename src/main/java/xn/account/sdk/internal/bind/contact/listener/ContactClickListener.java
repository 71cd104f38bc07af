package xn.account.sdk.internal.bind.contact.listener;

import com.transsion.xuanniao.account.bind.contact.view.BindingEmergencyContactActivity;
import com.transsion.xuanniao.account.comm.widget.ContactInput;

public class ContactClickListener implements ContactInput.OnContactClickListener {
    public final BindingEmergencyContactActivity activity;

    public ContactClickListener(BindingEmergencyContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onContactClick() {
        if (activity.resultHandler.checkContactsPermission()) {
            activity.resultHandler.pickContact();
        }
    }
}
