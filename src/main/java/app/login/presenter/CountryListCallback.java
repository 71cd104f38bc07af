/*
 * Takes a country list result for CountryPresenter while its view is attached. With no data it
 * requests a fresh list. Otherwise it shows the list at once and still requests a fresh one when
 * the data is older than its validity.
 */
package app.login.presenter;

import android.content.Context;

import app.auth.request.ApiCallback;
import com.transsion.xuanniao.account.model.data.CountryData;

public class CountryListCallback extends ApiCallback  {
    public final CountryPresenter presenter;

    public CountryListCallback(CountryPresenter presenter, Context context, Class dataClass) {
        super(context, dataClass);
        this.presenter = presenter;
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onResult(int code, Object data, String requestTag) {
        CountryData result = (CountryData) data;
        if (presenter.isViewAttached()) {
            // The result is stored even when null, so getCountries returns null until
            // loadCountries succeeds.
            presenter.countryData = result;
            if (result == null) {
                presenter.loadCountries();
            } else {
                presenter.view.setCountries(result.countries);
                // The age is measured from baseTime in milliseconds. A list stamped an hour ago
                // with a validity of 1,800,000 ms (30 minutes) is shown and then refreshed.
                if (Math.abs(System.currentTimeMillis() -
                        presenter.countryData.baseTime) > presenter.countryData.validity) {
                    presenter.loadCountries();
                }
            }
        }
    }
}
