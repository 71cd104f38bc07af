/*
 * Holds the state shared by the nickname dialog's listeners: the prompt dialog, its confirm
 * button, the nickname input and an optional callback. The text watcher keeps the confirm button
 * enabled only while the input is non-empty.
 */
package app.account.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.comm.widget.NickNameInput;

public class NicknameDialog {
    /**
     * Has no methods; ConfirmClickListener only tests whether it is set.
     */
    public interface NicknameCallback {
    }

    public class NicknameTextWatcher implements TextWatcher {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Reads the input widget rather than s. An empty nickname disables confirm.
         */
        public void afterTextChanged(Editable s) {
            confirmButton.setEnabled(input.getText().length() > 0);
        }
    }


    /**
     * NicknameDismissListener sets this to null when the dialog is dismissed.
     */
    public PromptDialog promptDialog;
    public Button confirmButton;
    public NickNameInput input;
    public NicknameDialog.NicknameCallback callback;
}
