package account.profile.dialogs;

import android.content.DialogInterface;

import com.transsion.xuanniao.account.center.view.PersonInfoActivity;

import tech.palm.lib.athena.AthenaImpl;

public class SexualConfirmListener implements DialogInterface.OnClickListener {
    public final int previousIndex;
    public final GenderDialog owner;

    public SexualConfirmListener(GenderDialog owner, int previousIndex) {
        this.owner = owner;
        this.previousIndex = previousIndex;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.selectedGender = (which + 1) % 3;
        AthenaImpl.getInstance(owner.context).modifySexualCl("confirm");
        if (owner.selectedGender != previousIndex && owner.callback != null) {
            ((PersonInfoActivity) owner.context).presenter.modifyGender(owner.selectedGender);
        }
    }
}
