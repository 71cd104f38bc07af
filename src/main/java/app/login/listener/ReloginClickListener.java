/*
 * Handles the relogin button of a security prompt: it reports the relogin click and a
 * relogin-by-SMS display event to Athena, logs out through AccountUtils, and dismisses the prompt.
 * Unlike the later and delete handlers, it does not call cancelAuth.
 */
package app.login.listener;

import android.content.Context;
import android.view.View;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.login.view.LoginActivity;

import account.util.AccountUtils;
import tech.palm.lib.athena.AthenaImpl;

public class ReloginClickListener implements View.OnClickListener {
    public final Context context;
    public final PromptDialog dialog;

    public ReloginClickListener(LoginActivity activity, Context context, PromptDialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        AthenaImpl.getInstance(context).securityNotiCl("relogin");
        AthenaImpl.getInstance(context).reloginBySmsShow();
        AccountUtils.logout(context);
        dialog.dismiss();
    }
}
