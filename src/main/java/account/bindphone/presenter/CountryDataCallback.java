/*
 * Receives the country list reply and hands it to the bind-phone presenter. The screen is told to
 * refresh its country display only when the presenter's view is attached and data arrived.
 */
package account.bindphone.presenter;

import android.content.Context;

import com.transsion.xuanniao.account.model.data.CountryData;

import app.auth.request.ApiCallback;

public class CountryDataCallback extends ApiCallback {

    public final BindPhonePresenter presenter;

    public CountryDataCallback(BindPhonePresenter presenter, Context context, Class clazz) {
        super(context, clazz);
        this.presenter = presenter;
    }

    @Override
    public void onResult(int code, Object model, String raw) {
        CountryData countryData = (CountryData) model;
        if (presenter.isViewAttached()) {
            // A null reply is stored as well. That clears the list, so getCountryCode returns an
            // empty string until a list loads.
            presenter.countryData = countryData;
            if (countryData != null)
                presenter.view.onCountryChanged();
        }
    }

    @Override
    public void onRetry() {
    }
}
