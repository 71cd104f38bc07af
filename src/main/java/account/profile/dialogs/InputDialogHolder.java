/*
 * Holds the views of a single-line input dialog and two listeners that keep those views in step
 * with the text and focus. InputWatcher shows the clear button only for non-blank text and updates
 * a counter against a fixed 50. UnderlineFocusListener recolours the underline on each focus
 * change. The view fields and activity must be assigned before either listener fires.
 */
package account.profile.dialogs;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;

public class InputDialogHolder {
    public Button confirmButton;

    public EditText input;

    public View clearButton;

    public View underline;

    public TextView countView;

    public PromptDialog dialog;

    public BaseActivity activity;

    public Listener listener;

    public interface Listener {
    }

    public class InputWatcher implements TextWatcher {
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Blank or whitespace-only text hides the clear button; INVISIBLE keeps its space in
            // the layout.
            if (count < 0 || charSequence.toString().trim().length() <= 0) {
                InputDialogHolder.this.clearButton.setVisibility(View.INVISIBLE);
            } else {
                InputDialogHolder.this.clearButton.setVisibility(View.VISIBLE);
            }
        }

        public void afterTextChanged(Editable editable) {
            // Counts raw characters including spaces, so "ab c" shows "4 / 50"; the 50 is only
            // displayed here, not enforced.
            InputDialogHolder.this.countView.setText(editable.toString().length() + " / " + 50);
        }
    }

    public class UnderlineFocusListener implements View.OnFocusChangeListener {
        public void onFocusChange(View v, boolean hasFocus) {
            int lineColor;
            if (hasFocus) {
                lineColor = R.color.xn_line_s;
            } else {
                lineColor = R.color.xn_line;
            }
            // The colour is resolved through the activity's resources on every focus change.
            InputDialogHolder.this.underline.setBackgroundColor(InputDialogHolder.this.activity.getResources().getColor(lineColor));
        }
    }
}
