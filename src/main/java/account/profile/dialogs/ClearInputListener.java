/*
 * Clears the text of an InputDialogHolder's input on click, reading the field at click time rather
 * than at construction.
 */
package account.profile.dialogs;

import android.view.View;

public class ClearInputListener implements View.OnClickListener {

    public final InputDialogHolder holder;

    public ClearInputListener(InputDialogHolder holder) {

        this.holder = holder;
    }
    @Override
    public void onClick(View v) {
        holder.input.setText("");
    }
}
