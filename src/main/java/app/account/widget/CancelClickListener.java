/*
 * Handles a dialog button click by reporting a "cancel" event through AthenaImpl.modifyNicknameCl.
 * The dialog argument is not stored.
 */
package app.account.widget;

import android.content.Context;
import android.content.DialogInterface;

import java.lang.ref.WeakReference;

import tech.palm.lib.athena.AthenaImpl;

public class CancelClickListener implements DialogInterface.OnClickListener {

    public final WeakReference contextRef;

    public CancelClickListener(NicknameDialog dialog, WeakReference contextRef) {
        this.contextRef = contextRef;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The context is held weakly; if it has already been collected, no event is reported.
        if (contextRef.get() != null) {
            AthenaImpl.getInstance((Context) contextRef.get()).modifyNicknameCl("cancel");
        }
    }
}
