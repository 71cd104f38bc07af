/*
 * On dismissal, drops the holder's reference to the prompt dialog by setting it to null.
 */
package app.account.widget;

import android.content.DialogInterface;

public class NicknameDismissListener implements DialogInterface.OnDismissListener {

    public final NicknameDialog dialog;

    public NicknameDismissListener(NicknameDialog dialog) {

        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        this.dialog.promptDialog = null;
    }
}
