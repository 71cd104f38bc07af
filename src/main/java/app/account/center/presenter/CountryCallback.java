/*
 * Receives the country list for AddressEditPresenter and, while its view is attached, stores it
 * and asks the view to show the countries.
 */
package app.account.center.presenter;

import android.content.Context;

import app.auth.request.ApiCallback;

import com.transsion.xuanniao.account.model.data.CountryData;

public class CountryCallback extends ApiCallback<CountryData> {
    public final AddressEditPresenter presenter;

    public CountryCallback(AddressEditPresenter addressEditPresenter, Context context, Class<CountryData> resultClass) {
        super(context, resultClass);
        this.presenter = addressEditPresenter;
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onResult(int code, CountryData result, String resString) {
        if (presenter.isViewAttached()) {
            // Stored even when null, which clears an earlier list; the view is asked to show
            // countries only for a non-null result.
            presenter.countryData = result;
            if (result != null) {
                presenter.view.showCountries();
            }
        }
    }
}
