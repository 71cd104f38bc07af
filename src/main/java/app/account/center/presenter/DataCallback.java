package app.account.center.presenter;

import android.content.Context;

import app.auth.request.ApiCallback;

import com.transsion.xuanniao.account.model.data.CountryData;

public class DataCallback extends ApiCallback<CountryData> {
    public final PersonInfoPresenter presenter;

    public DataCallback(PersonInfoPresenter presenter, Context context, Class<CountryData> dataClass) {
        super(context, dataClass);
        this.presenter = presenter;
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void onResult(int code, CountryData result, String msg) {
        if (presenter.isViewAttached()) {
            presenter.countryData = result;
        }
    }
}
