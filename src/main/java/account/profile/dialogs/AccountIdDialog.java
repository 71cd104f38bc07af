/*
 * Shows a prompt dialog for editing an account id. The dialog is built on the first show() call
 * and only reshown on later calls. show() inflates the dialog, looks up the input, the format list
 * and the confirm button, and attaches AccountIdWatcher. The watcher re-checks the text on every
 * edit and enables confirm only for an accepted id that differs from currentId. Confirming stores
 * the typed id on the PersonInfoActivity presenter, opens a password verification dialog and
 * dismisses this one. The listener field must hold a DialogCallbackAdapter before confirm is
 * tapped, because the click handler casts it to that type.
 */
package account.profile.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.center.view.PersonInfoActivity;
import com.transsion.xuanniao.account.comm.widget.AccountIdInput;
import com.transsion.xuanniao.account.comm.widget.FormatView;

import java.util.ArrayList;

import account.util.AccountUtils;
import app.account.pwd.verify.VerifyPwdDialog;
import app.account.widget.ThrottledClickListener;
import tech.palm.lib.athena.AthenaImpl;

public class AccountIdDialog {
    public PromptDialog dialog;
    /**
     * Id passed to the latest show() call; while the text equals it, the watcher keeps confirm
     * disabled even when the format is accepted.
     */
    public String currentId;
    /**
     * Compared with the text first in afterTextChanged; a match resets the format view with 0 and
     * disables confirm without running the format check.
     */
    public String originalId;
    public AccountIdInput input;
    public FormatView formatView;
    public Button confirmButton;
    public Listener listener;

    public interface Listener {
    }

    public class AccountIdWatcher implements TextWatcher {
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            if (AccountIdDialog.this.input.getText().equals(AccountIdDialog.this.originalId)) {
                AccountIdDialog.this.formatView.setError(0);
                AccountIdDialog.this.confirmButton.setEnabled(false);
            } else {
                // -1 is the only result that can enable confirm; whatever value comes back is
                // handed to setError.
                int result = AccountUtils.checkAccountIdFormat(AccountIdDialog.this.input.getText());
                AccountIdDialog.this.formatView.setError(result);
                // Example: with currentId "abc", typing "abc" with result -1 keeps confirm off,
                // and typing "abd" with result -1 turns it on.
                AccountIdDialog.this.confirmButton.setEnabled((result == -1 && !TextUtils.equals(AccountIdDialog.this.input.getText(), AccountIdDialog.this.currentId)));
            }
        }
    }

    public void show(final Context context, String fullId) {
        this.currentId = fullId;
        // Views and listeners are created once. A later call stores the new fullId in currentId
        // and reshows the dialog, but does not write the id into the input.
        if (this.dialog == null) {
            // No positive-button listener is given here; confirm handling is attached to the
            // button itself after the dialog is shown.
            this.dialog = (new PromptDialog.Builder(context, R.style.AccountIdDialogTheme))
                    .setView(R.layout.xn_edit_account_id)
                    .setTitle(context.getString(R.string.xn_modify_account_id))
                    .setPositiveButton(context.getString(R.string.xn_confirm), null)
                    .setNegativeButton(context.getString(R.string.xn_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            AthenaImpl.getInstance(context).modifyIdCl("cancel");
                        }
                    })
                    .create();

            // Each time the dialog appears, the edit field is made focusable, focused and given
            // the soft keyboard, so typing can start at once.
            this.dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                public void onShow(DialogInterface dialog) {
                    AccountIdDialog.this.input.getEdit().setFocusable(true);
                    AccountIdDialog.this.input.getEdit().setFocusableInTouchMode(true);
                    AccountIdDialog.this.input.getEdit().requestFocus();
                    ((InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(AccountIdDialog.this.input.getEdit(), InputMethodManager.SHOW_IMPLICIT);
                }
            });
            // The dialog is shown first because the button and views below are looked up on the
            // shown dialog.
            this.dialog.show();
            this.confirmButton = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            this.input = this.dialog.findViewById(R.id.accountIdInput);
            this.formatView = this.dialog.findViewById(R.id.formatView);
            this.input.edit.addTextChangedListener(new AccountIdWatcher());
            // Five format rules are built, each prefixed with the xn_don string; the format view
            // marks them according to the value passed to setError.
            ArrayList<String> formats = new ArrayList<>();
            formats.add(context.getString(R.string.xn_don) + context.getString(R.string.xn_account_id_format_list_1));
            formats.add(context.getString(R.string.xn_don) + context.getString(R.string.xn_account_id_format_list_2));
            formats.add(context.getString(R.string.xn_don) + context.getString(R.string.xn_account_id_format_list_3));
            formats.add(context.getString(R.string.xn_don) + context.getString(R.string.xn_account_id_format_list_4));
            formats.add(context.getString(R.string.xn_don) + context.getString(R.string.xn_account_id_format_list_5));
            this.formatView.setFormats(formats);
            this.formatView.setTextStyle(R.style.font_black_14_t65);
            this.formatView.setTextStyleError(R.style.font_error_14);
            // The initial id is checked once here, and confirm starts disabled whatever that
            // result is.
            this.input.setText(fullId);
            this.formatView.setError(AccountUtils.checkAccountIdFormat(fullId));
            this.confirmButton.setEnabled(false);
            ((TextView) this.dialog.findViewById(R.id.note)).setText(context.getString(R.string.xn_account_note_1));
            this.confirmButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // The confirm click is logged even when no listener is set.
                    AthenaImpl.getInstance(context).modifyIdCl("confirm");
                    if (AccountIdDialog.this.listener != null) {
                        String id = AccountIdDialog.this.input.getText();
                        // The listener is cast to reach the owning activity; the typed id is kept
                        // on its presenter.
                        PersonInfoActivity activity = ((DialogCallbackAdapter) AccountIdDialog.this.listener).activity;
                        activity.presenter.newUsername = id;
                        AthenaImpl.getInstance(activity).identityVerifyShow("CI");
                        // the identity is verified by password before the new id is applied
                        VerifyPwdDialog vp = new VerifyPwdDialog();
                        vp.show(activity);
                        vp.focusInput();
                        // AccountIdVerifyCallback receives both the activity and the verify dialog
                        // it belongs to.
                        vp.callback = new AccountIdVerifyCallback(activity, vp);
                        // The dialog is dismissed through the activity's usernameDialog field, and
                        // only if that dialog exists and is showing.
                        AccountIdDialog owner = activity.usernameDialog;
                        if (owner.dialog != null && owner.dialog.isShowing()) {
                            owner.dialog.dismiss();
                        }
                    }
                }
            });
        } else if (!this.dialog.isShowing()) {
            this.dialog.show();
        }
    }
}
