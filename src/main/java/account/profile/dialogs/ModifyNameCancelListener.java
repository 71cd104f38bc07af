/*
 * Dialog button listener that only records a "cancel" modify-name event with AthenaImpl; the
 * helper passed to its constructor is not kept.
 */
package account.profile.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import tech.palm.lib.athena.AthenaImpl;

public class ModifyNameCancelListener implements DialogInterface.OnClickListener {

    public final Context context;

    public ModifyNameCancelListener(TextInputDialogHelper textInputDialogHelper, Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AthenaImpl.getInstance(context).modifyNameCl("cancel");
    }
}
