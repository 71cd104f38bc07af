/*
 * Handles the delete button of a security prompt. After reporting the click to Athena, it logs the
 * account out, clears the login-timeout flag in AccountPrefs and flushes it. It then closes the
 * prompt and cancels authorization on the login activity.
 */
package app.login.listener;

import android.content.Context;
import android.view.View;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.login.view.LoginActivity;

import app.prefs.AccountPrefs;
import account.util.AccountUtils;
import tech.palm.lib.athena.AthenaImpl;

public class DeleteAccountClickListener implements View.OnClickListener {
    public final Context context;
    public final PromptDialog dialog;
    public final LoginActivity activity;

    public DeleteAccountClickListener(LoginActivity activity, Context context, PromptDialog dialog) {
        this.activity = activity;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        AthenaImpl.getInstance(context).securityNotiCl("delete");
        AccountUtils.logout(activity);
        AccountPrefs accountPrefs = AccountPrefs.getInstance(activity);
        // The flag change is flushed before the prompt closes and the activity is cancelled.
        accountPrefs.setLoginTimeOut(false);
        accountPrefs.flush();
        dialog.dismiss();
        activity.cancelAuth(true);
    }
}
