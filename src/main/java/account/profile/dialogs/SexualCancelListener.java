package account.profile.dialogs;

import android.content.DialogInterface;

import tech.palm.lib.athena.AthenaImpl;

public class SexualCancelListener implements DialogInterface.OnClickListener {
    public final GenderDialog owner;

    public SexualCancelListener(GenderDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AthenaImpl.getInstance(owner.context).modifySexualCl("cancel");
    }
}
