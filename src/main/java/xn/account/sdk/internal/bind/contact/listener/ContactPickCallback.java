package xn.account.sdk.internal.bind.contact.listener;

import account.profile.dialogs.ContactPicker;

import com.transsion.xuanniao.account.bind.contact.view.BindingEmergencyContactActivity;

public class ContactPickCallback implements ContactPicker.ContactCallback {
    public final BindingEmergencyContactActivity activity;

    public ContactPickCallback(BindingEmergencyContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onContactPicked(String contactName, String contactPhone, String contactEmail) {
        activity.contactInput.setText(contactName);
        activity.phoneInput.setText(contactPhone.replaceAll("[^0-9]", ""));
        activity.emailInput.setText(contactEmail);
    }
}
