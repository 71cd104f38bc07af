/*
 * Runs account logout for the clear-data screen: it shows loading, sends the logout request, and
 * records the outcome through AthenaImpl. On success it hides loading and tells the view.
 * getActivity is null whenever the view is, so each use of it is guarded.
 */
package app.account.center.presenter;

import android.util.Log;

import app.account.api.LogoutRequest;
import app.auth.request.ApiCallback;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.center.view.ClearDataActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.CloudItem;

import java.util.ArrayList;

import tech.palm.lib.athena.AthenaImpl;

public class ClearDataPresenter extends BasePresenter<ClearDataView> {
    public AccountRes account;

    public LogoutRequest logoutRepository = new LogoutRequest();

    public ArrayList<CloudItem> cloudItems;
    public boolean syncing;

    public void logout() {
        // Nothing is sent without a view, since loading and the callback both need the activity.
        if (!isViewAttached()) {
            return;
        }
        getActivity().showLoading(getActivity().getString(R.string.xn_loading));
        Log.d("com.palm.id.log", "logout Pid:" + android.os.Process.myPid() + "Tid:" + android.os.Process.myTid());
        logoutRepository.logout(getActivity(), new ApiCallback<BaseData>(getActivity(), BaseData.class) {
            @Override
            public void onRetry() {
                if (!isViewAttached()) return;
                // Retry calls logout again, which re-checks the view and shows loading anew.
                logout();
            }

            @Override
            public void showError(BaseData result, String rawData) {
                // Base error handling runs even after the view detached; only the failure record,
                // 0 with the server code, is skipped then.
                super.showError(result, rawData);
                if (!isViewAttached()) {
                    return;
                }
                if (getActivity() != null) {
                    AthenaImpl.getInstance(getActivity()).logoutResult(0, String.valueOf(result.code));
                }
            }

            @Override
            public void onResult(int code, BaseData result, String resString) {
                if (!isViewAttached()) {
                    return;
                }

                Log.d("com.palm.id.log", "onSuccess Pid:" + android.os.Process.myPid() + "Tid:" + android.os.Process.myTid());
                if (getActivity() != null) {
                    // Success is recorded as 1 with an empty reason.
                    AthenaImpl.getInstance(getActivity()).logoutResult(1, "");
                    getActivity().hideLoading();
                }

                if (view != null) {
                    view.onLogoutSuccess();
                }
            }
        });
    }

    /**
     * Returns null instead of throwing when the view is gone.
     */
    public final ClearDataActivity getActivity() {
        if (view != null) {
            return (ClearDataActivity) view.getContext();
        }
        return null;
    }
}
