/*
 * Handles the response to an address save for an AddressEditPresenter in the same way as the
 * presenter's inline callback. Each handler returns early once the presenter's view has detached,
 * and results are reported as 0 or 1 before the screen reacts.
 */
package app.account.center.presenter;

import android.content.Context;

import app.auth.request.ApiCallback;

import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.BaseEncryptRes;

import tech.palm.lib.athena.AthenaImpl;

public class AddressSaveCallback extends ApiCallback<BaseEncryptRes> {
    public final AddressEditPresenter presenter;

    public AddressSaveCallback(AddressEditPresenter addressEditPresenter, Context context, Class<BaseEncryptRes> resultClass) {
        super(context, resultClass);
        this.presenter = addressEditPresenter;
    }

    @Override
    public void onRetry() {
        if (!presenter.isViewAttached()) return;
        // Retry re-runs the whole save, showing loading again and rebuilding the request from the
        // form.
        presenter.saveAddress();
    }

    @Override
    public void showError(BaseData result, String rawData) {
        if (!presenter.isViewAttached()) return;
        AthenaImpl.getInstance(presenter.getActivity()).modifyAddresResult(0, String.valueOf(result.code));
        super.showError(result, rawData);
    }

    @Override
    public void onResult(int code, BaseEncryptRes result, String resString) {
        if (presenter.isViewAttached()) {
            AthenaImpl.getInstance(presenter.getActivity()).modifyAddresResult(1, null);
            presenter.getActivity().hideLoading();
            presenter.view.onSuccess();
        }
    }
}
