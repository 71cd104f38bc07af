package xn.account.sdk.internal.bind.contact.listener;

import android.content.Intent;

import com.transsion.xuanniao.account.bind.contact.view.BindingEmergencyContactActivity;
import com.transsion.xuanniao.account.comm.widget.PhoneInput;
import com.transsion.xuanniao.account.login.view.CountrySelectActivity;

public class PhoneInputListener implements PhoneInput.OnCountryClickListener {
    public final BindingEmergencyContactActivity activity;

    public PhoneInputListener(BindingEmergencyContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCountryClick() {
        Intent intent = new Intent(activity, CountrySelectActivity.class);
        intent.putExtra("countryCode", activity.presenter.getCountryCode());
        intent.putExtra("countryName", activity.presenter.countryName);
        activity.startActivityForResult(intent, activity.requestCode);
    }
}
