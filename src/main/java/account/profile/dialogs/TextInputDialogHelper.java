package account.profile.dialogs;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;

public class TextInputDialogHelper {
    public PromptDialog promptDialog;
    public Button confirmButton;
    public EditText inputField;
    public View underline;
    public TextView counterText;
    public View clearIcon;
    public Context context;
    public InputCallback callback;

    public class TextCounterWatcher implements TextWatcher {
        public TextCounterWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            if (count >= 0 && text.toString().trim().length() > 0) {
                clearIcon.setVisibility(View.VISIBLE);
            } else {
                clearIcon.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            counterText.setText(s.toString().length() + " / 50");
        }
    }

    public class FocusColorListener implements View.OnFocusChangeListener {
        public FocusColorListener() {
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int colorId;
            if (hasFocus) {
                colorId = R.color.xn_line_s;
            } else {
                colorId = R.color.xn_line;
            }
            underline.setBackgroundColor(context.getResources().getColor(colorId));
        }
    }

    public interface InputCallback {
    }
}
