package app.privacy.ui;

import android.content.DialogInterface;

/**
 * WebViewDialog button listener; it reads the dialog's listener and does nothing else.
 */
public class UpdateDialogClickListener implements DialogInterface.OnClickListener {
    public final WebViewDialog owner;

    public UpdateDialogClickListener(WebViewDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        WebViewDialog.Listener listener = owner.listener;
        // Any listener that is not a NoOpUpdateCallback makes the cast throw ClassCastException.
        if (listener != null) {
            // the listener has no work to do here; the cast only checks its type
            NoOpUpdateCallback callback = (NoOpUpdateCallback) listener;
        }
    }

}
