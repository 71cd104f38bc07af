package app.account.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.comm.widget.NickNameInput;

public class NicknameDialog {
    public interface NicknameCallback {
    }

    public class NicknameTextWatcher implements TextWatcher {

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        public void afterTextChanged(Editable s) {
            NicknameDialog nicknameDialog = NicknameDialog.this;
            nicknameDialog.confirmButton.setEnabled(nicknameDialog.input.getText().length() > 0);
        }
    }


    public PromptDialog promptDialog;
    public Button confirmButton;
    public NickNameInput input;
    public NicknameDialog.NicknameCallback callback;
}
