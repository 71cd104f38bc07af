package app.account.sdk.core.center.presenter;

import android.text.TextUtils;

import app.account.api.ContactRepository;
import app.account.center.presenter.EmergencyView;
import app.auth.request.ApiCallback;

import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.EmergencyListRes;

public class SafeCenterPresenter extends BasePresenter<EmergencyView> {
    public AccountRes account;
    public EmergencyListRes.Emergency emergency;

    public void refresh() {
        new ContactRepository().list(view.getContext(), new ApiCallback<EmergencyListRes>(view.getContext(), EmergencyListRes.class) {
            @Override
            public void onRetry() {
                if (!isViewAttached()) return;
                refresh();
            }

            @Override
            public void onResult(int code, EmergencyListRes result, String msg) {
                if (!isViewAttached()) return;
                emergency = result != null && result.emergencies != null && !result.emergencies.isEmpty()
                        ? result.emergencies.get(0) : null;
                view.showEmergency(emergency);
            }
        });
    }

    public String getAccountId() {
        return account != null ? account.username : "";
    }

    public boolean hasPassword() {
        return account != null && account.existPassword;
    }

    public boolean havePhoneOrEmail() {
        return account != null && !(TextUtils.isEmpty(account.phone) && TextUtils.isEmpty(account.email));
    }
}
