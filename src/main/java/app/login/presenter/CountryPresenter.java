/*
 * Loads the country list for the picker. loadCountries posts the app id and the UI language to
 * "/app/country/list". On a non-empty reply it stamps baseTime, passes the data to
 * CountryRepository.cacheCountryAsync and pushes the list to the view. countryData is shared with
 * CountryListCallback, which may fill it first and call loadCountries when it is empty or stale.
 */
package app.login.presenter;

import android.content.Context;

import app.account.session.AppConfig;
import app.auth.request.ApiCallback;
import app.auth.request.RequestSender;
import app.account.CountryService;
import app.account.api.CountryRepository;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.login.view.CountrySelectActivity;
import com.transsion.xuanniao.account.model.data.CountryData;
import com.transsion.xuanniao.account.model.data.CountryListReq;

import java.util.ArrayList;

public class CountryPresenter extends BasePresenter<CountryView> {
    /**
     * loadCountries casts this to CountryRepository to cache results, so it must hold that type.
     */
    public CountryService countryService = new CountryRepository();

    public CountryData countryData;

    public void loadCountries() {
        Context context = getActivity();
        ApiCallback callback = new ApiCallback(getActivity(), CountryData.class) {
            @Override
            public void onRetry() {

            }

            @Override
            public void onResult(int code, Object data, String requestTag) {
                CountryData result = (CountryData) data;
                // A null, listless or empty reply, or one arriving after the view detaches, leaves
                // both countryData and the view unchanged.
                if (isViewAttached() && result != null && result.countries != null && result.countries.size() > 0) {
                    countryData = result;
                    // baseTime is the freshness mark that CountryListCallback later compares with
                    // validity.
                    countryData.baseTime = System.currentTimeMillis();
                    ((CountryRepository) countryService).cacheCountryAsync(getActivity(), countryData);
                    view.setCountries(countryData.countries);
                }
            }
        };
        RequestSender sender = new RequestSender(context);
        CountryListReq req = new CountryListReq();
        req.appId = AppConfig.INSTANCE.appId;
        // The request language is the xn_language string resource of the current context.
        req.language = context.getResources().getString(R.string.xn_language);
        sender.sendPost("/app/country/list", req, callback);
    }

    public ArrayList<CountryData.Country> getCountries() {
        return countryData == null ? null : countryData.countries;
    }

    public final CountrySelectActivity getActivity() {
        // The view's context must be a CountrySelectActivity, or this cast throws.
        return (CountrySelectActivity) view.getContext();
    }
}
