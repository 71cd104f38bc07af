/*
 * Hands a country-data response to a VerifyPhonePresenter, writing it into the presenter's
 * countryData field while the view is attached. Null data is stored too but triggers no
 * onCountryChanged, and onRetry is empty, so a retry never re-sends the request.
 */
package account.verify.presenter;

import android.content.Context;

import app.auth.request.ApiCallback;

import com.transsion.xuanniao.account.model.data.CountryData;

public class VerifyPhoneCountryCallback extends ApiCallback {
    public final VerifyPhonePresenter presenter;

    public VerifyPhoneCountryCallback(VerifyPhonePresenter presenter, Context activity, Class<?> cls) {
        super(activity, cls);
        this.presenter = presenter;
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onResult(int code, Object obj, String msg) {
        CountryData data = (CountryData) obj;
        if (presenter.isViewAttached()) {
            presenter.countryData = data;
            if (null != data) {
                presenter.view.onCountryChanged();
            }
        }
    }

}
