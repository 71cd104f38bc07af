/*
 * Handles a click on the logout dialog the same way for every button, since which is never read. A
 * user with an account is sent to verification first; otherwise the owner's logout callback runs
 * directly, if one is set.
 */
package app.account.center.presenter;

import android.content.DialogInterface;
import android.content.Intent;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.verify.view.VerifyAccountActivity;

import tech.palm.lib.athena.AthenaImpl;

public class LogoutDialogListener implements DialogInterface.OnClickListener {
    public final LogoutDialogOwner owner;

    public LogoutDialogListener(LogoutDialogOwner owner) {
        this.owner = owner;
    }

    /**
     * @param dialog the dialog that received the click
     * @param which  可能是BUTTON_POSITIVE/ BUTTON_NEUTRAL/BUTTON_NEGATIVE
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        AthenaImpl.getInstance(owner.activity).exitSetPwdPopCl("exit");
        if (owner.hasAccount()) {
            Intent intent = new Intent(owner.activity, VerifyAccountActivity.class);
            // operation carries the string resource id as an int, not the text.
            intent.putExtra("operation", R.string.xn_logout_account);
            String accountId ="";
            // accountId falls back to an empty string when the owner holds no account object.
            if(owner.account !=null){
                accountId = owner.account.username;
            }

            intent.putExtra("accountId", accountId);
            owner.activity.startActivityForResult(intent, 2001);
        } else {
            if (owner.callback != null) {
                owner.callback.onLogout();
            }
        }
    }
}
