/*
 * Click handler for the name dialog's confirm button. It closes the prompt if it is open, records
 * a "confirm" event through AthenaImpl, and then sends the typed name to the hosting
 * PersonInfoActivity's presenter.
 */
package account.profile.dialogs;

import android.content.Context;
import android.view.View;

import com.transsion.xuanniao.account.center.view.PersonInfoActivity;

import tech.palm.lib.athena.AthenaImpl;

public class ConfirmNameListener implements View.OnClickListener {

    public final Context context;
    public final TextInputDialogHelper owner;

    public ConfirmNameListener(TextInputDialogHelper owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // The null and isShowing checks let the click go through even when no prompt is on screen.
        if (owner.promptDialog != null && owner.promptDialog.isShowing()) {
            owner.promptDialog.dismiss();
        }
        AthenaImpl.getInstance(context).modifyNameCl("confirm");
        if (owner.callback != null) {
            // The context must be a PersonInfoActivity; otherwise the cast below throws
            // ClassCastException.
            String newName = owner.inputField.getText().toString();
            ((PersonInfoActivity) context).presenter.modifyFullName(newName);
        }
    }
}
