/*
 * Manages the third-party accounts linked to the signed-in account: it loads the linked list,
 * unlinks one type and removes it from the local list, answers whether a type is linked, and
 * requests an access token for a type. Each request shows loading on the list activity taken from
 * the view's context, and success handlers return early once the view has detached. tripartiteList
 * is the shared state that the load fills and that the unbind and has-checks use.
 */
package app.account.third.presenter;

import app.account.api.LogoutRequest;
import app.account.api.ProfileRequest;
import app.auth.request.ApiCallback;
import app.auth.request.RequestSender;

import account.util.AccountUtils;

import android.content.Context;
import android.util.Log;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.bind.third.view.TripartiteListActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.model.data.ApplyTokenReq;
import com.transsion.xuanniao.account.model.data.ApplyTokenRes;
import com.transsion.xuanniao.account.model.data.TripartiteListRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import tech.palm.lib.athena.AthenaImpl;

public class TripartitePresenter extends BasePresenter<TripartiteView> {

    public boolean needRefresh;

    public final ProfileRequest profileRequest = new ProfileRequest();

    /**
     * Null until the first successful load; each load replaces it and each successful unbind
     * deletes from it in place.
     */
    public ArrayList<TripartiteListRes.Tripartite> tripartiteList;

    /**
     * Posts with no body; retry simply calls this again.
     */
    public void loadTripartiteList() {
        getActivity().showLoading(getActivity().getString(R.string.xn_loading));
        new RequestSender(getActivity()).sendPost("/app/account/third-list", null, new ApiCallback<TripartiteListRes>(getActivity(), TripartiteListRes.class) {
            @Override
            public void onRetry() {
                if (!isViewAttached()) return;
                loadTripartiteList();
            }

            @Override
            public void onResult(int code, TripartiteListRes result, String rawString) {
                if (!isViewAttached()) return;
                getActivity().hideLoading();
                tripartiteList = result.tripartite;
                view.refreshList();
            }
        });
    }

    /**
     * The body holds only thirdType; the same code, as a string, also goes to the callback's
     * constructor.
     */
    public void unbindThirdAccount(int thirdTypeCode) {
        getActivity().showLoading(getActivity().getString(R.string.xn_loading));
        HashMap<String, Object> params = new HashMap<>();
        params.put("thirdType", thirdTypeCode);
        new RequestSender(getActivity()).sendPost("/app/account/third-unbind", params, new ApiCallback<BaseData>(getActivity(), String.valueOf(thirdTypeCode), BaseData.class) {
            @Override
            public void onRetry() {
                if (!isViewAttached()) return;
                unbindThirdAccount(thirdTypeCode);
            }

            @Override
            public void showError(BaseData result, String rawData) {
                super.showError(result, rawData);
                // A third argument of 0 marks failure, recorded with the server's code after base
                // error handling.
                AthenaImpl.getInstance(getActivity()).bingTpResult(0, AccountUtils.getLoginTypeCode(thirdTypeCode), 0, String.valueOf(result.code));
            }

            @Override
            public void onResult(int code, BaseData result, String thirdType) {
                if (!isViewAttached()) return;
                // Same record as on failure, but 1 marks success and no code is given.
                AthenaImpl.getInstance(getActivity()).bingTpResult(0, AccountUtils.getLoginTypeCode(thirdTypeCode), 1, "");
                getActivity().hideLoading();
                // Marks that an unbind has succeeded on this presenter.
                unbound = true;
                if (tripartiteList != null) {
                    // Removes every entry, not only the first, whose thirdType as a string equals
                    // the handler's third argument; Iterator.remove allows deleting mid-loop
                    // without a ConcurrentModificationException.
                    Iterator<TripartiteListRes.Tripartite> iterator = tripartiteList.iterator();
                    while (iterator.hasNext()) {
                        TripartiteListRes.Tripartite tripartite = iterator.next();
                        if (String.valueOf(tripartite.thirdType).equals(thirdType)) {
                            iterator.remove();
                        }
                    }
                }
                view.refreshList();
            }
        });
    }

    /**
     * Scans for thirdType 1 and gives false while the list is null, so before the first load every
     * has-check reports not linked.
     */
    public boolean hasFacebook() {
        if (tripartiteList != null) {
            for (int i = 0; i < tripartiteList.size(); i++) {
                if (1 == tripartiteList.get(i).thirdType) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same scan, for thirdType 2.
     */
    public boolean hasGoogle() {
        if (tripartiteList != null) {
            for (int i = 0; i < tripartiteList.size(); i++) {
                if (2 == tripartiteList.get(i).thirdType) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same scan, for thirdType 7.
     */
    public boolean hasLine() {
        if (tripartiteList != null) {
            for (int i = 0; i < tripartiteList.size(); i++) {
                if (7 == tripartiteList.get(i).thirdType) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same scan, for thirdType 8.
     */
    public boolean hasVk() {
        if (tripartiteList != null) {
            for (int i = 0; i < tripartiteList.size(); i++) {
                if (8 == tripartiteList.get(i).thirdType) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Needs an attached view whose context is a TripartiteListActivity.
     */
    public final TripartiteListActivity getActivity() {
        return (TripartiteListActivity) view.getContext();
    }

    public boolean unbound = false;
    public String accountId;
    public final LogoutRequest logoutRequest = new LogoutRequest();

    /**
     * The request carries this app's package name, signature MD5, device id and the current time
     * in milliseconds; the type code is not sent but is handed back with the token and reused on
     * retry.
     */
    public void applyToken(int thirdTypeCode) {
        if (!isViewAttached()) {
            return;
        }
        Context context = getActivity();
        getActivity().showLoading(context.getString(R.string.xn_loading_verify_account));
        ApplyTokenReq request = new ApplyTokenReq();
        request.setPkgName(context.getPackageName());
        request.setSign(AccountUtils.getSignatureMd5(context));
        request.setDeviceId(AccountUtils.getOrCreateDeviceId(context));
        request.setApplyTime(System.currentTimeMillis());
        try {
            new RequestSender(context).sendPost("/app/third-accessor/apply", request, new ApiCallback<ApplyTokenRes>(context, ApplyTokenRes.class) {
                @Override
                public void onRetry() {
                    if (!isViewAttached()) return;
                    applyToken(thirdTypeCode);
                }

                @Override
                public void showError(BaseData result, String rawData) {
                    if (!isViewAttached()) return;
                    super.showError(result, rawData);
                }

                @Override
                public void onResult(int code, ApplyTokenRes result, String resString) {
                    if (!isViewAttached()) return;
                    getActivity().hideLoading();
                    // A success without a body is shown as a network-unavailable toast.
                    if (result != null) {
                        view.showToken(thirdTypeCode, result.getToken());
                    } else {
                        getActivity().showToast(context.getString(R.string.xn_net_unavailable));
                    }
                }
            });
        } catch (Exception e) {
            // A send failure is logged, and loading is cleared and a toast shown only if the view
            // is still attached.
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
            if (!isViewAttached()) return;
            getActivity().hideLoading();
            getActivity().showToast(getActivity().getString(R.string.xn_net_unavailable));
        }
    }
}
