/*
 * Stores a CountryData result on LoginPresenter while its view is attached and asks the view to
 * refresh when the result is non-null. A null result still replaces the earlier data, but no
 * refresh follows.
 */
package app.login.presenter;

import android.content.Context;

import app.auth.request.ApiCallback;
import com.transsion.xuanniao.account.model.data.CountryData;

public class LoginDataCallback extends ApiCallback {

    public final LoginPresenter presenter;

    public LoginDataCallback(LoginPresenter presenter, Context context, Class dataClass) {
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
            presenter.countryData = result;
            if (result != null) {
                presenter.view.refreshView();
            }
        }
    }
}
