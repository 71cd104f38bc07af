package app.account.center.presenter;

import android.content.Intent;
import android.util.Log;

import app.account.api.ProfileRequest;
import app.account.store.AccountManager;
import app.auth.request.ApiCallback;
import app.data.repository.ConfigRepository;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.center.view.ClearDataActivity;
import com.transsion.xuanniao.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.OptionItem;

import java.util.ArrayList;
import java.util.List;

/** The account centre's presenter: profile refresh, logout and avatar upload. */
public class UserCenterPresenter extends BasePresenter<AccountDataView> {
    public AccountRes account;
    public ConfigRepository configRepository;
    public ProfileRequest profileRequest = new ProfileRequest();

    public void requestAccount(String action) {
        try {
            profileRequest.getProfile(getView(), new ApiCallback<AccountRes>(getView(), action, AccountRes.class) {
                @Override
                public void onRetry() {
                    if (!isViewAttached()) return;
                    requestAccount(action);
                }

                @Override
                public void onResult(int code, AccountRes result, String action) {
                    if (!isViewAttached() || result == null) return;
                    account = result;
                    AccountManager.Holder.INSTANCE.saveAccount(getView(), result);
                    view.showAccountData(result, action);
                }
            });
        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
        }
    }

    public void logout(boolean isForce) {
        if (isForce) {
            view.finishLogout();
        } else {
            getView().startActivityForResult(new Intent(getView(), ClearDataActivity.class), getView().requestLogout);
        }
    }

    public List<OptionItem> getOptionItems() {
        OptionItem logout = new OptionItem();
        logout.optionName = getView().getString(R.string.xn_logout);
        logout.optionType = 1;
        List<OptionItem> items = new ArrayList<>();
        items.add(logout);
        return items;
    }

    public UserCenterActivity getView() {
        return (UserCenterActivity) view.getContext();
    }
}
