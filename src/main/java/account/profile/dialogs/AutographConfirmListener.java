/*
 * Handles confirm in the autograph input dialog held by InputDialogHolder. It dismisses the dialog
 * if it is showing, logs the click, and sends the untrimmed text to the PersonInfoActivity
 * presenter.
 */
package account.profile.dialogs;

import android.view.View;

import com.transsion.xuanniao.account.center.view.PersonInfoActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;

import tech.palm.lib.athena.AthenaImpl;

public class AutographConfirmListener implements View.OnClickListener {
    public final InputDialogHolder host;
    public final BaseActivity activity;
    public AutographConfirmListener(InputDialogHolder host, BaseActivity activity) {
        this.host = host;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (host.dialog != null && host.dialog.isShowing()) {
            host.dialog.dismiss();
        }
        AthenaImpl.getInstance(activity).modifyAutographCl("confirm");
        InputDialogHolder.Listener listener = host.listener;
        // The text is sent only when the holder has a listener, and the stored activity must be a
        // PersonInfoActivity for the cast.
        if (listener != null) {
            String autograph = host.input.getText().toString();
            ((PersonInfoActivity) activity).presenter.modifyAutograph(autograph);
        }
    }
}
