/*
 * Shows a password prompt and checks the typed password with the server before the caller may
 * continue. show builds the PromptDialog once and reuses it, then restores any saved lockout end
 * time. Confirming dismisses the dialog and calls verifyPassword, which encrypts the password and
 * posts it. An error either marks the password wrong or starts a lockout countdown, then the
 * dialog is shown again through the callback; success goes to the callback's presenter.
 * startCountdown, updateLimitState and refreshButtons share countdownTimer, errorView and its tag
 * to keep the error text and confirm button in step with input and lockout.
 */
package app.account.pwd.verify;

import account.profile.dialogs.AccountIdVerifyCallback;
import app.account.store.AccountManager;
import app.account.store.CipherParams;
import app.account.widget.CountdownHelper;
import app.account.widget.ThrottledClickListener;
import app.auth.request.ApiCallback;
import app.auth.request.RequestSender;
import app.prefs.AccountPrefs;
import app.prefs.BasePrefs;

import account.util.AccountUtils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.center.view.PersonInfoActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.widget.ErrorView;
import com.transsion.xuanniao.account.comm.widget.PasswordInput;
import com.transsion.xuanniao.account.model.data.BaseEncryptRes;
import com.transsion.xuanniao.account.model.data.CommReq;
import com.transsion.xuanniao.account.pwd.view.SelectResetMethodActivity;

import java.util.HashMap;

import tech.palm.lib.athena.AthenaImpl;

public class VerifyPwdDialog {
    public Activity activity;
    public PasswordInput passwordInput;
    public PromptDialog promptDialog;
    public ErrorView errorView;
    public Button confirmButton;
    public CountdownHelper countdownTimer;
    /**
     * The cancel button and both request outcomes cast this to AccountIdVerifyCallback, which
     * supplies the activity and dialog used after each result.
     */
    public VerifyCallback callback;

    /**
     * Only the first call builds the dialog and wires its listeners; later calls just show it
     * again if it is hidden. Every call rereads the saved lockout end time, and a stored 0 or a
     * time already past starts no countdown.
     */
    public void show(Activity activity) {
        this.activity = activity;
        if (promptDialog == null) {
            promptDialog = new PromptDialog.Builder(activity, R.style.dialog_soft_input)
                    .setView(R.layout.xn_verify_pwd_popup)
                    .setTitle(activity.getString(R.string.xn_modify_id_note))
                    .setPositiveButton(activity.getString(R.string.xn_confirm), null)
                    .setNegativeButton(activity.getString(R.string.xn_cancel), (dialog, which) -> {
                        // Cancel returns to the username dialog of the callback's
                        // PersonInfoActivity, showing it with the presenter's current account id.
                        PersonInfoActivity personInfoActivity = ((AccountIdVerifyCallback) callback).activity;
                        personInfoActivity.usernameDialog.show(personInfoActivity,
                                personInfoActivity.presenter.getAccountId());
                    })
                    .setCanceledOnTouchOutside(false)
                    .create();
            promptDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // setSecureFlag is passed true while the dialog is up and false again in
                    // onDismiss.
                    AccountUtils.setSecureFlag(VerifyPwdDialog.this.activity, true);
                    passwordInput.getEdit().setFocusable(true);
                    passwordInput.getEdit().setFocusableInTouchMode(true);
                    passwordInput.getEdit().requestFocus();
                    // Focus is requested first, so the soft keyboard opened below targets this
                    // field.
                    InputMethodManager imm = (InputMethodManager) activity.getApplicationContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(passwordInput.getEdit(),
                            InputMethodManager.SHOW_IMPLICIT);
                }
            });
            promptDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    AccountUtils.setSecureFlag(VerifyPwdDialog.this.activity, false);
                }
            });
            // The buttons and layout views are looked up after show(), once the dialog content
            // exists.
            promptDialog.show();
            confirmButton = promptDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            // Confirm starts disabled; refreshButtons enables it once text is entered and no
            // lockout is running.
            confirmButton.setEnabled(false);
            passwordInput = promptDialog.findViewById(R.id.passwordInput);
            errorView = promptDialog.findViewById(R.id.pwdErrorView);
            passwordInput.setPwdLogoVisible(View.GONE);
            promptDialog.findViewById(R.id.forgetPwd)
                    .setOnClickListener(new ThrottledClickListener() {
                        @Override
                        public void onThrottledClick(View v) {
                            Intent intent = new Intent(VerifyPwdDialog.this.activity, SelectResetMethodActivity.class);
                            VerifyPwdDialog.this.activity.startActivityForResult(intent, 9001);
                        }
                    });
            confirmButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // The dialog is dismissed before the request. The error path shows it again
                    // through the callback, while success leaves it closed.
                    promptDialog.dismiss();
                    verifyPassword();
                }
            });
            passwordInput.passwordEdit.addTextChangedListener(new PasswordTextWatcher());
        } else if (!promptDialog.isShowing()) {
            promptDialog.show();
        }
        // Reads the key that showError writes on a lockout, so reopening the dialog during a
        // lockout resumes the countdown.
        SharedPreferences pref = activity.getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        long lockTime = pref.getLong("key_verify_pwd_limit", 0);
        startCountdown(lockTime);
    }

    public void focusInput() {
        passwordInput.getEdit().setFocusable(true);
        passwordInput.getEdit().setFocusableInTouchMode(true);
        passwordInput.getEdit().requestFocus();
    }

    public interface VerifyCallback {
    }

    /**
     * Shows the loading indicator, encrypts the typed password with the embedded public key, and
     * posts it to /sdk/password/verify-crypt with a millisecond timestamp as verifyId. If building
     * or sending throws, it hides the loading indicator and shows a network-unavailable toast.
     */
    public void verifyPassword() {
        try {
            ((BaseActivity) activity).showLoading(activity.getString(R.string.xn_loading));
            String encryptedPassword = AccountUtils.rsaEncrypt(passwordInput.getText(),
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC591VlH9xM+TZYuWM4WZnxKYryc6xrGWco+jDFRfMNyLmET3bcEPnaCkZNcuVxjFvofiXfN4yNXFFY7iSysLzZ5GdnvAwYne8ONRxJuX2ixvMYduBhaPj2AAfEHZ6H3yo2kV6q8CX3CGzmLkz8pDPia9wmafjXSxObaPFgOEF0GwIDAQAB");
            ApiCallback requestCallback = new ApiCallback<BaseEncryptRes>(this.activity, BaseEncryptRes.class) {
                @Override
                public void onRetry() {
                    if (VerifyPwdDialog.this.activity == null) {
                        return;
                    }
                    verifyPassword();
                }

                @Override
                public void showError(BaseData errorRsp, String apiPath) {
                    if (VerifyPwdDialog.this.activity == null) {
                        return;
                    }
                    // The outcome is reported with 0 and the server error code before that code
                    // decides the UI.
                    AthenaImpl.getInstance(VerifyPwdDialog.this.activity).verifyPasswordResult(0, String.valueOf(errorRsp.code));
                    ((BaseActivity) VerifyPwdDialog.this.activity).hideLoading();
                    int code = errorRsp.code;
                    // 400003 shows the wrong-password text and tags errorView with the rejected
                    // text, so refreshButtons keeps the error visible until the input changes.
                    if (code == 400003) {
                        errorView.setVisibility(View.VISIBLE);
                        errorView.setErrorText(VerifyPwdDialog.this.activity.getString(R.string.xn_pwd_error));
                        errorView.setTag(R.id.passwordInput, passwordInput.getText());
                    } else if (code == 400411) {
                        if (errorRsp.errorExtend != null) {
                            BasePrefs prefs = AccountPrefs.getInstance(VerifyPwdDialog.this.activity);
                            long endTime = errorRsp.errorExtend.getEndTime();
                            prefs.ensureEditor();
                            prefs.editor.putLong("key_verify_pwd_limit", endTime);
                            prefs.flush();
                            startCountdown(errorRsp.errorExtend.getEndTime());
                        }
                    } else {
                        super.showError(errorRsp, apiPath);
                    }
                    // Each error that reaches here ends by reshowing the callback's dialog and
                    // focusing its input, since confirm dismissed it.
                    AccountIdVerifyCallback verifyCallback = (AccountIdVerifyCallback) VerifyPwdDialog.this.callback;
                    verifyCallback.verifyDialog.show(verifyCallback.activity);
                    verifyCallback.verifyDialog.focusInput();
                }

                @Override
                public void onResult(int code, BaseEncryptRes data, String message) {
                    if (VerifyPwdDialog.this.activity == null) return;
                    AthenaImpl.getInstance(VerifyPwdDialog.this.activity)
                            .verifyPasswordResult(1, "");
                    ((BaseActivity) VerifyPwdDialog.this.activity).hideLoading();
                    if (VerifyPwdDialog.this.callback != null) {
                        ((AccountIdVerifyCallback) VerifyPwdDialog.this.callback).activity.presenter.onPasswordVerified();
                    }

                }
            };
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("password", encryptedPassword);
            // The same timestamp goes into the request parameters and into the CipherParams used
            // as the callback session, so both carry the same verifyId.
            String timestamp = String.valueOf(System.currentTimeMillis());
            paramMap.put("verifyId", timestamp);
            CipherParams params = AccountManager.Holder.INSTANCE.getCipherParams();
            params.verifyId = timestamp;
            requestCallback.session = params;
            Object req = CommReq.generateReq(this.activity, params, paramMap);
            new RequestSender(this.activity).sendPost("/sdk/password/verify-crypt", req, requestCallback);
        } catch (Exception e) {
            e.printStackTrace();
            if (this.activity != null) {
                ((BaseActivity) this.activity).hideLoading();
                ((BaseActivity) this.activity).showToast(this.activity.getString(R.string.xn_net_unavailable));
            }
        }
    }

    /**
     * Takes an absolute end time in milliseconds. For an end time 90000 ms ahead the timer runs
     * 90000 ms, and a time already past does nothing. A running timer is stopped first, so only
     * one timer drives updateLimitState.
     */
    public void startCountdown(long endTime) {
        long duration = endTime - System.currentTimeMillis();
        if (duration > 0) {
            if (countdownTimer != null) {
                countdownTimer.stop();
            }
            countdownTimer = new CountdownHelper(new CountdownHelper.CountdownListener() {
                @Override
                public void onFinish() {
                    updateLimitState(false, 0L);
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    updateLimitState(true, millisUntilFinished);
                }
            });
            countdownTimer.duration = duration;
            countdownTimer.start();
        }
    }

    /**
     * While limited, the forgot-password link is disabled and the error text shows the remaining
     * time. When the limit ends, the link is enabled again, the text clears, and the rejected
     * password in the tag is replaced with "-1".
     */
    public void updateLimitState(boolean isLimited, long remaining) {
        if (isLimited) {
            if (promptDialog != null) {
                promptDialog.findViewById(R.id.forgetPwd).setEnabled(false);
            }
            if (errorView != null) {
                errorView.setErrorText(((BaseActivity) activity).getFormattedString(R.string.xn_pwd_limit, AccountUtils.formatDuration(remaining)));
            }
        } else {
            if (promptDialog != null) {
                promptDialog.findViewById(R.id.forgetPwd).setEnabled(true);
            }
            if (errorView != null) {
                errorView.setTag(R.id.passwordInput, "-1");
                errorView.setErrorText("");
            }
        }
        refreshButtons();
    }

    public final void refreshButtons() {
        // The error stays visible while the rejected password is unchanged or the limit is active.
        boolean errorVisible = passwordInput.getText().equals(errorView.getTag(R.id.passwordInput))
                || (countdownTimer != null && countdownTimer.running);
        errorView.setVisibility(errorVisible ? View.VISIBLE : View.GONE);
        // Confirm needs non-empty input and no running countdown.
        confirmButton.setEnabled(!TextUtils.isEmpty(passwordInput.getText())
                && !(countdownTimer != null && countdownTimer.running));
    }

    /**
     * Runs refreshButtons after every edit, so the error view and confirm button follow the typed
     * text.
     */
    public class PasswordTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshButtons();
        }
    }
}
