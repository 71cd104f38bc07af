package account.profile.dialogs;

import android.content.DialogInterface;

import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;

import tech.palm.lib.athena.AthenaImpl;

public class AutographCancelListener implements DialogInterface.OnClickListener {
    public final BaseActivity activity;

    public AutographCancelListener(InputDialogHolder owner, BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AthenaImpl.getInstance(activity).modifyAutographCl("cancel");
    }
}
