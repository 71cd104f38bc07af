/*
 * Opens the country picker from the phone input, passing the current country code and name so the
 * picker can start from them.
 */
package account.bindphone.listener;

import android.content.Intent;

import com.transsion.xuanniao.account.bind.phone.view.BindingPhoneActivity;
import com.transsion.xuanniao.account.comm.widget.PhoneInput;
import com.transsion.xuanniao.account.login.view.CountrySelectActivity;

public class CountryPickListener implements PhoneInput.OnCountryClickListener {
    public final BindingPhoneActivity activity;

    public CountryPickListener(BindingPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCountryClick() {
        final Intent intent = new Intent(activity, CountrySelectActivity.class);
        // This can be an empty string when no code has been chosen and no country list has loaded
        // yet.
        intent.putExtra("countryCode", activity.presenter.getCountryCode());
        intent.putExtra("countryName", activity.presenter.countryName);
        // The result comes back to the activity under its own requestCode.
        activity.startActivityForResult(intent, activity.requestCode);
    }
}
