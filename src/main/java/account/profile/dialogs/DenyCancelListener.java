/*
 * Logs a "Cancel" event through ucPhotoDenyPopCl, using the PortraitHelper's activity as context;
 * it does nothing else.
 */
package account.profile.dialogs;

import android.content.DialogInterface;

import tech.palm.lib.athena.AthenaImpl;

public class DenyCancelListener implements DialogInterface.OnClickListener {

    public final PortraitHelper photoDialog;

    public DenyCancelListener(PortraitHelper photoDialog) {

        this.photoDialog = photoDialog;
    }
    public void onClick(DialogInterface dialog, int which) {
        AthenaImpl.getInstance(photoDialog.activity).ucPhotoDenyPopCl("Cancel");
    }
}
