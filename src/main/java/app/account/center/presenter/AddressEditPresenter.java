/*
 * Backs the add/edit address form: it keeps the chosen country, dial code and label, reads the
 * other fields from the view, and sends one encrypted create-or-update request. Whether address is
 * set decides both the request id and the endpoint, so one saveAddress serves new and existing
 * addresses. The dial code is looked up lazily from countryData and cached.
 */
package app.account.center.presenter;

import android.text.TextUtils;

import app.account.api.AddressListRequest;
import app.account.store.AccountManager;
import app.account.store.CipherParams;
import app.auth.request.ApiCallback;
import app.auth.request.RequestSender;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.center.view.EditAddressActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.model.data.AddAddressReq;
import com.transsion.xuanniao.account.model.data.AddressesListRes;
import com.transsion.xuanniao.account.model.data.BaseEncryptRes;
import com.transsion.xuanniao.account.model.data.CommReq;
import com.transsion.xuanniao.account.model.data.CountryData;

import java.util.ArrayList;

import tech.palm.lib.athena.AthenaImpl;

public class AddressEditPresenter extends BasePresenter<AddressFormView> {

    public int type;

    /**
     * Non-null when an existing address is being edited; null means a new one.
     */
    public AddressesListRes.Address address;
    public CountryData countryData;
    public String country;
    /**
     * Filled from the country list on first read when empty, then reused.
     */
    public String dialCode;
    public String city;
    public String label;
    public String countryCode;

    /**
     * Turns a null or empty label into an empty string so the request label is never null.
     */
    public String getLabelOrEmpty() {
        if (TextUtils.isEmpty(label)) {
            return "";
        }
        return label;
    }

    /**
     * Returns dialCode, not the countryCode field; when dialCode is empty it looks one up from the
     * loaded country list and caches it.
     */
    public String getCountryCode() {
        if (TextUtils.isEmpty(dialCode)) {
            dialCode = CountryData.getCountryCode(view.getContext(), getCountryList());
        }
        return dialCode;
    }

    /**
     * With a dial code of 234 this returns "+234"; if the lookup leaves it null or empty it is
     * returned as is, so no lone plus sign appears.
     */
    public String getDialCodeWithPlus() {
        if (TextUtils.isEmpty(dialCode)) {
            dialCode = CountryData.getCountryCode(view.getContext(), getCountryList());
        }
        if (TextUtils.isEmpty(dialCode)) {
            return dialCode;
        }
        return "+" + dialCode;
    }

    /**
     * Null until countryData is set, and that null is then what the dial code lookup receives.
     */
    public ArrayList<CountryData.Country> getCountryList() {
        return countryData != null ? countryData.countries : null;
    }

    /**
     * Needs an attached view whose context is an EditAddressActivity, otherwise the dereference or
     * cast throws.
     */
    public final EditAddressActivity getActivity() {
        return (EditAddressActivity) view.getContext();
    }

    public AddressListRequest addressListRequest = new AddressListRequest();

    public final AddAddressReq buildAddRequest(String addressId) {
        AddAddressReq addAddressReq = new AddAddressReq();
        addAddressReq.id = addressId;
        addAddressReq.userName = view.getUserName();
        addAddressReq.label = getLabelOrEmpty();
        addAddressReq.address = view.getAddress();
        addAddressReq.phone = view.getPhone();
        addAddressReq.country = country;
        addAddressReq.countryCode = countryCode;
        addAddressReq.province = view.getProvince();
        addAddressReq.district = view.getDistrict();
        addAddressReq.postalCode = view.getPostalCode();
        addAddressReq.defaultFlag = view.isDefaultAddress();
        return addAddressReq;
    }

    public void saveAddress() {
        getActivity().showLoading(getActivity().getString(R.string.xn_loading));
        AddAddressReq req = buildAddRequest(address != null ? address.id : null);
        try {
            EditAddressActivity activity = getActivity();
            // Retry re-runs the whole save; each handler bails out once the view has detached.
            ApiCallback<BaseEncryptRes> callback = new ApiCallback<BaseEncryptRes>(getActivity(), BaseEncryptRes.class) {
                @Override
                public void onRetry() {
                    if (!isViewAttached()) return;
                    saveAddress();
                }

                @Override
                public void showError(BaseData result, String rawData) {
                    if (!isViewAttached()) return;
                    // Failure is reported as 0 with the server's result code before the base error
                    // handling.
                    AthenaImpl.getInstance(getActivity()).modifyAddresResult(0, String.valueOf(result.code));
                    super.showError(result, rawData);
                }

                @Override
                public void onResult(int code, BaseEncryptRes result, String resString) {
                    if (isViewAttached()) {
                        AthenaImpl.getInstance(getActivity()).modifyAddresResult(1, null);
                        getActivity().hideLoading();
                        view.onSuccess();
                    }
                }
            };
            RequestSender sender = new RequestSender(activity);
            // the callback keeps the cipher params the request body is built with
            CipherParams cipherParams = AccountManager.Holder.INSTANCE.getCipherParams();
            callback.session = cipherParams;
            sender.sendPost(address != null ? "/app/address/update-crypt" : "/app/address/new-crypt", CommReq.generateReq(activity, cipherParams, req), callback);
        } catch (Exception e) {
            e.printStackTrace();
            getActivity().hideLoading();
            getActivity().showToast(getActivity().getString(R.string.xn_net_unavailable));
        }
    }
}
