/*
 * Handles a tap on a whole country row by passing its captured entry to the adapter's listener,
 * cast to CountrySelectResultListener. Nothing happens while the adapter has no listener set.
 */
package app.login.listener;

import android.view.View;

import com.transsion.xuanniao.account.model.data.CountryData;

public class CountryItemClickListener implements View.OnClickListener {
    public final CountryData.Country country;
    public final CountryAdapter adapter;

    public CountryItemClickListener(CountryAdapter adapter, CountryData.Country country) {
        this.adapter = adapter;
        this.country = country;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            ((CountrySelectResultListener) adapter.listener).onCountryChosen(country);
        }
    }
}
