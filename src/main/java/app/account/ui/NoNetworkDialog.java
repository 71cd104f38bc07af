/*
 * Shows one no-network prompt whose positive button opens the Wi-Fi settings screen. It keeps only
 * a weak reference, so the dialog and its context can still be collected. A call while that dialog
 * is still showing reshows it instead of stacking a second one; otherwise a new dialog is built
 * with the given context.
 */
package app.account.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;

import java.lang.ref.WeakReference;

public class NoNetworkDialog {
    public WeakReference<PromptDialog> dialogRef;

    public void showNoNetworkDialog(Context context) {
        PromptDialog dialog;
        if (dialogRef != null) {
            dialog = dialogRef.get();
        } else {
            dialog = null;
        }
        // Dismiss and show again bring the existing dialog back up rather than creating a
        // duplicate.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog.show();
            return;
        }
        dialog = new PromptDialog.Builder(context, R.style.dialog_soft_input)
                .setTitle(context.getString(R.string.xn_no_net))
                .setMessage(context.getString(R.string.xn_set_net_note))
                .setPositiveButton(context.getString(R.string.xn_set_net), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        // Started from the context passed to showNoNetworkDialog, which the
                        // listener captures.
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(context.getString(R.string.xn_cancel), null)
                .create();
        dialogRef = new WeakReference<>(dialog);
        dialog.dismiss();
        dialog.show();
    }

    public static class DialogHolder {
        /**
         * Shared instance, so all callers using it share one weak reference and one visible
         * dialog.
         */
        public static NoNetworkDialog instance = new NoNetworkDialog();
    }
}
