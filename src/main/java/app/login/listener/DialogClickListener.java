/*
 * Dialog button handler holding the login activity whose click does nothing, leaving any effect of
 * the press to the dialog itself.
 */
package app.login.listener;

import android.content.DialogInterface;

import com.transsion.xuanniao.account.login.view.LoginActivity;

public class DialogClickListener implements DialogInterface.OnClickListener {
    public final LoginActivity activity;

    public DialogClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No action is taken for this button.
    }
}
