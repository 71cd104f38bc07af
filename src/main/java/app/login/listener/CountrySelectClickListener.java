/*
 * Opens CountrySelectActivity when the country part of the account input is tapped. The
 * presenter's current code and name are passed as the "countryCode" and "countryName" extras, and
 * the result comes back to LoginActivity under its countryRequestCode.
 */
package app.login.listener;

import android.content.Intent;

import com.transsion.xuanniao.account.comm.widget.AccountInput;
import com.transsion.xuanniao.account.login.view.CountrySelectActivity;
import com.transsion.xuanniao.account.login.view.LoginActivity;

import tech.palm.lib.athena.AthenaImpl;

public class CountrySelectClickListener implements AccountInput.OnCountryClickListener {
    public final LoginActivity activity;

    public CountrySelectClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCountryClick() {
        // The current code is reported to AthenaImpl before the launch, and modifyMccShow is
        // called after startActivityForResult.
        AthenaImpl.getInstance(activity).modifyMccCl(activity.presenter.getCountryCode());
        Intent intent = new Intent(activity, CountrySelectActivity.class);
        intent.putExtra("countryCode", activity.presenter.getCountryCode());
        intent.putExtra("countryName", activity.presenter.countryName);
        activity.startActivityForResult(intent, activity.countryRequestCode);

        AthenaImpl.getInstance(activity).modifyMccShow();
    }
}
