/*
 * Confirm-button handler for the nickname dialog. It reports a "confirm" event. When the dialog
 * has a callback set, it reads the typed nickname, stores it on the activity's presenter and asks
 * the presenter to update the "nickname" profile field. It then dismisses the prompt dialog.
 */
package app.account.widget;

import app.account.center.presenter.PersonInfoPresenter;

import android.content.Context;
import android.view.View;

import com.transsion.xuanniao.account.center.view.PersonInfoActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import tech.palm.lib.athena.AthenaImpl;

public class ConfirmClickListener implements View.OnClickListener {

    public final WeakReference contextRef;
    public final NicknameDialog dialog;

    public ConfirmClickListener(NicknameDialog dialog, WeakReference contextRef) {
        this.dialog = dialog;
        this.contextRef = contextRef;
    }

    @Override
    public void onClick(View v) {
        if (contextRef.get() != null) {
            AthenaImpl.getInstance((Context) contextRef.get()).modifyNicknameCl("confirm");
        }
        // The callback is only tested for null; when it is absent, no profile update happens, but
        // the dialog is still dismissed.
        NicknameDialog.NicknameCallback callback = this.dialog.callback;
        if (callback != null) {
            String nickname = this.dialog.input.getText();

            HashMap<String, String> profiles = new HashMap<String, String>();
            profiles.put("nickname", nickname);

            // The weakly held context is cast to PersonInfoActivity to reach its presenter.
            PersonInfoPresenter personInfoPresenter = ((PersonInfoActivity) contextRef.get()).presenter;
            // The presenter's nickname field is set before updateProfile is called, with the same
            // value that goes in the map.
            personInfoPresenter.nickname = nickname;
            personInfoPresenter.updateProfile(profiles, "nickname", true);
        }

        this.dialog.promptDialog.dismiss();
    }
}
