/*
 * Handles the reply to the update request from EmergencyContactPresenter.save. A retry resends
 * through save while the view is attached, and a success hides loading and notifies the view.
 * Errors fall to ApiCallback's default handling.
 */
package app.bind.contact;

import android.content.Context;

import app.auth.request.ApiCallback;

/**
 * 编辑紧急联系人 回调
 */
public class UpdateContactCallback extends ApiCallback {
    public final EmergencyContactPresenter presenter;

    public UpdateContactCallback(EmergencyContactPresenter presenter, Context context, Class<?> resClass) {
        super(context, resClass);
        this.presenter = presenter;
    }

    @Override
    public void onRetry() {
        if (!presenter.isViewAttached()) {
            return;
        }
        presenter.save();
    }

    @Override
    public void onResult(int code, Object res, String requestTag) {
        if (presenter.isViewAttached()) {
            presenter.getActivity().hideLoading();
            presenter.view.onSuccess();
        }
    }
}
