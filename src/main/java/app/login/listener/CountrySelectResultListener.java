/*
 * Ends the country picker with RESULT_OK and the chosen entry. The dial code goes under "key_cc",
 * displayName under "key_name" and the country field under "key_name_en".
 */
package app.login.listener;

import android.app.Activity;
import android.content.Intent;

import com.transsion.xuanniao.account.login.view.CountrySelectActivity;
import com.transsion.xuanniao.account.model.data.CountryData;

public class CountrySelectResultListener implements CountryAdapter.Listener {

    public final CountrySelectActivity activity;

    public CountrySelectResultListener(CountrySelectActivity activity) {
        this.activity = activity;
    }

    public void onCountryChosen(CountryData.Country country) {
        Intent intent = new Intent();
        intent.putExtra("key_cc", country.code);
        intent.putExtra("key_name", country.displayName);
        intent.putExtra("key_name_en", country.country);
        activity.setResult(Activity.RESULT_OK, intent);
        // finish comes after setResult, so the launching activity receives this intent as the
        // result.
        activity.finish();
    }
}
