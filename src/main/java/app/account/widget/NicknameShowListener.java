/*
 * When the nickname dialog appears, moves focus into its edit field and asks the input method
 * manager to show the soft keyboard for the input. The keyboard request is skipped if the weakly
 * held context has been collected. SHOW_IMPLICIT marks the request as not explicitly made by the
 * user.
 */
package app.account.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import java.lang.ref.WeakReference;

public class NicknameShowListener implements DialogInterface.OnShowListener {

    public final NicknameDialog dialog;
    public final WeakReference contextRef;

    public NicknameShowListener(NicknameDialog dialog, WeakReference contextRef) {
        this.dialog = dialog;
        this.contextRef = contextRef;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        this.dialog.input.getEdit().requestFocus();
        this.dialog.input.setFocusable(true);
        if (contextRef.get() != null) {
            ((InputMethodManager) ((Context) contextRef.get()).getSystemService(
                    Context.INPUT_METHOD_SERVICE)).showSoftInput(dialog.input, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
