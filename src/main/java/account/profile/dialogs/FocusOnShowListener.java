package account.profile.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

public class FocusOnShowListener implements DialogInterface.OnShowListener {

    public final Context context;
    public final TextInputDialogHelper owner;


    public FocusOnShowListener(TextInputDialogHelper owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    /**
     * This listener is called when the dialog is shown.
     * It requests focus on the input field and shows the soft keyboard.
     * @param dialog the dialog that was shown
     */
    @Override
    public void onShow(DialogInterface dialog) {
        // Runs only after the dialog window is shown, because the keyboard can only attach to a
        // focused view in a visible window.
        owner.inputField.setFocusable(true);
        owner.inputField.setFocusableInTouchMode(true);
        owner.inputField.requestFocus();
        InputMethodManager imm = (InputMethodManager)context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT lets the system decline to show the keyboard.
        imm.showSoftInput(owner.inputField, InputMethodManager.SHOW_IMPLICIT);
    }
}
