package app.privacy.ui;

import android.content.DialogInterface;

import com.transsion.xuanniao.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.account.center.view.UserCenterActivity$c;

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
            UserCenterActivity.a(((UserCenterActivity$c) owner.listener).val$a);
        }
    }
}
