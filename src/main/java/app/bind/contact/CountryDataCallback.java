/*
 * Stores the country dial-code list returned by the server on EmergencyContactPresenter, where
 * getCountryCode later reads it, and tells the view when the list is ready.
 */
package app.bind.contact;

import android.content.Context;

import app.auth.request.ApiCallback;
import com.transsion.xuanniao.account.model.data.CountryData;

/**
 * 国家 电话区号 API 回调
 */
public class CountryDataCallback extends ApiCallback {
    public final EmergencyContactPresenter presenter;

    public CountryDataCallback(EmergencyContactPresenter presenter, Context context, Class<?> resClass) {
        super(context, resClass);
        this.presenter = presenter;
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onResult(int code, Object res, String requestTag) {
        CountryData data = (CountryData)res;
        if (presenter.isViewAttached()) {
            // The result is stored even when it is null or has no countries, but onCountriesLoaded
            // is called only when a list is present.
            presenter.countryData = data;
            if(data != null && data.countries != null){
                presenter.view.onCountriesLoaded();
            }
        }
    }
}
