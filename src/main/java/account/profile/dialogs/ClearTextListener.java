/*
 * Click handler that empties the owning dialog helper's input field and changes nothing else in
 * the dialog.
 */
package account.profile.dialogs;

import android.view.View;

public class ClearTextListener implements View.OnClickListener{

    public final TextInputDialogHelper owner;

    public ClearTextListener(TextInputDialogHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.inputField.setText("");
    }
}
