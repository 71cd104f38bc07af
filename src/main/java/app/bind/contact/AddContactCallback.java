/*
 * Handles the reply to the add-emergency-contact request sent by EmergencyContactPresenter.save. A
 * retry resends through save. A failure runs the base error handling, then reports 0 and the error
 * code to addEmergencyResult. A success reports 1, hides loading and calls the view's onSuccess.
 */
package app.bind.contact;

import android.content.Context;

import app.auth.request.ApiCallback;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;

import tech.palm.lib.athena.AthenaImpl;

/**
 * 新增紧急联系人 回调
 */
public class AddContactCallback extends ApiCallback {
    public final EmergencyContactPresenter presenter;

    public AddContactCallback(EmergencyContactPresenter presenter, Context context, Class<?> resClass) {
        super(context, resClass);
        this.presenter = presenter;
    }

    @Override
    public void onRetry() {
        // Retries only while the view is attached, because save reads the form values from the
        // view and its activity.
        if (!presenter.isViewAttached()) {
            return;
        }
        presenter.save();
    }

    @Override
    public void showError(BaseData baseRes, String requestTag) {
        super.showError(baseRes, requestTag);
        AthenaImpl.getInstance(presenter.getActivity()).addEmergencyResult(0, String.valueOf(baseRes.code));
    }

    @Override
    public void onResult(int code, Object res, String requestTag) {
        if (presenter.isViewAttached()) {
            AthenaImpl.getInstance(presenter.getActivity()).addEmergencyResult(1,  "");
            presenter.getActivity().hideLoading();
            presenter.view.onSuccess();
        }
    }
}
