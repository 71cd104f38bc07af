/*
 * Starts the intent from BrandUtils.appDetailsIntent using the PortraitHelper's activity, then
 * logs a "Settings" event through ucPhotoDenyPopCl. The event is logged only if startActivity
 * returns without throwing.
 */
package account.profile.dialogs;

import android.content.DialogInterface;
import android.content.Intent;

import app.account.ui.BrandUtils;
import tech.palm.lib.athena.AthenaImpl;

public class DenySettingsListener implements DialogInterface.OnClickListener {

    public final PortraitHelper photoDialog;

    public DenySettingsListener(PortraitHelper photoDialog) {
        this.photoDialog = photoDialog;
    }

    public void onClick(DialogInterface dialog, int which) {
        Intent intent = BrandUtils.appDetailsIntent(photoDialog.activity);
        photoDialog.activity.startActivity(intent);
        AthenaImpl.getInstance(photoDialog.activity).ucPhotoDenyPopCl("Settings");
    }
}
