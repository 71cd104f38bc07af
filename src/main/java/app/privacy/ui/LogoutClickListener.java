/*
 * Dialog button handler for PolicyDialog. It calls AthenaImpl's tudcUpgradeButton with "logout"
 * and forces a logout only when the dialog was built with a non-null callback.
 */
package app.privacy.ui;

import android.content.DialogInterface;

import com.transsion.xuanniao.account.center.view.UserCenterActivity;

import tech.palm.lib.athena.AthenaImpl;

public class LogoutClickListener implements DialogInterface.OnClickListener {
    public final PolicyDialog owner;

    public LogoutClickListener(PolicyDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AthenaImpl.getInstance(owner.activity).tudcUpgradeButton("logout");
        if (owner.listener != null) {
            // Requires owner.activity to be a UserCenterActivity; otherwise this cast throws.
            UserCenterActivity.forceLogout((UserCenterActivity) owner.activity);
        }
    }
}
