/*
 * Handles the reply to the reset request built in SetPwdPresenter's isReset branch. It follows
 * NewPwdCallback but reports only through resetFinish, never through changePwdResult. Code 400009
 * calls showTicketInvalid, code 400416 shows the xn_pwd_too_weak toast, and other codes go to
 * ApiCallback.
 */
package account.pwd.presenter;

import android.content.Context;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;

import app.auth.request.ApiCallback;

import tech.palm.lib.athena.AthenaImpl;

public class ResetPwdCallback extends ApiCallback {
    public final SetPwdPresenter presenter;

    public ResetPwdCallback(SetPwdPresenter presenter, Context context, Class clazz) {
        super(context, clazz);
        this.presenter = presenter;
    }

    @Override
    public void onRetry() {
        // With no attached view there is nothing to update, so the retry is dropped.
        if (!presenter.isViewAttached()) {
            return;
        }
        presenter.onRetry();
    }

    @Override
    public void showError(BaseData error, String message) {
        if (!presenter.isViewAttached()) {
            return;
        }
        // Logged with result 0 and the code as text; for example, code 400416 is sent as "400416".
        if (presenter.isReset) {
            AthenaImpl.getInstance(presenter.getActivity()).resetFinish(0, error.code + "");
        }
        //票据过期或者不存在
        if (error.code == 400009) {
            presenter.getActivity().hideLoading();
            presenter.view.showTicketInvalid();
        } else if (error.code == 400416) {
            presenter.getActivity().hideLoading();
            presenter.getActivity().showToast(presenter.getActivity().getString(R.string.xn_pwd_too_weak));

        } else {
            super.showError(error, message);
        }
    }

    @Override
    public void onResult(int biz, Object dataObj, String msg) {
        if (!presenter.isViewAttached()) {
            return;
        }
        // Hides the loading indicator that SetPwdPresenter.onRetry showed, then shows success;
        // resetFinish(1, "") follows only while isReset is set.
        presenter.getActivity().hideLoading();
        presenter.view.showSetPwdSuccess();
        if (presenter.isReset) {
            AthenaImpl.getInstance(presenter.getActivity()).resetFinish(1, "");
        }
    }
}
