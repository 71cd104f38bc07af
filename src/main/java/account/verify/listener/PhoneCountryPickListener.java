/*
 * Opens the country picker when the country part of the phone input is tapped. It passes the
 * presenter's current code and name so the picker starts from the present choice.
 */
package account.verify.listener;

import android.content.Intent;

import com.transsion.xuanniao.account.comm.widget.PhoneInput;
import com.transsion.xuanniao.account.login.view.CountrySelectActivity;
import com.transsion.xuanniao.account.verify.view.VerifyPhoneActivity;

public class PhoneCountryPickListener implements PhoneInput.OnCountryClickListener {

    public final VerifyPhoneActivity activity;

    public PhoneCountryPickListener(VerifyPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCountryClick() {
        Intent intent = new Intent(activity, CountrySelectActivity.class);
        intent.putExtra("countryCode", activity.presenter.getCountryCode());
        intent.putExtra("countryName", activity.presenter.countryName);
        // The picked country returns to the activity's onActivityResult under the activity's
        // requestCode.
        activity.startActivityForResult(intent, activity.requestCode);
    }

}
