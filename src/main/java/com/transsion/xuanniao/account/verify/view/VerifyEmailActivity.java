/*
 * Drives the email-verification step of a password reset: the user enters an email, an image
 * captcha and an emailed code, and a successful check returns them to the caller. The activity
 * implements ResetPasswordView, so ResetPasswordPresenter fetches the captcha, sends and verifies
 * codes, and calls back here to update the screen. One shared TextWatcher re-checks all three
 * fields after each edit, toggling the error line and both buttons. Send times kept in the
 * "AccountPrefs" preferences let the countdowns resume after the screen is recreated. Errors are
 * tagged with the field value that caused them, so they hide once that value changes.
 */
package com.transsion.xuanniao.account.verify.view;

import account.util.AccountUtils;
import account.verify.listener.EmailCaptchaInputListener;
import account.verify.listener.EmailSmsInputListener;
import account.verify.presenter.ResetPasswordPresenter;
import account.verify.presenter.ResetPasswordView;
import app.account.store.AccountManager;
import app.account.widget.CountdownHelper;
import app.account.widget.ThrottledClickListener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.widgetslib.view.OverBoundNestedScrollView;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.widget.CaptchaCodeInput;
import com.transsion.xuanniao.account.comm.widget.EmailInput;
import com.transsion.xuanniao.account.comm.widget.ErrorView;
import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.account.model.data.AccountRes;

import tech.palm.lib.athena.AthenaImpl;

/**
 * @desc：输入邮箱验证
 */
public class VerifyEmailActivity extends BaseActivity implements ResetPasswordView {
    public EmailInput emailInput;
    public CaptchaCodeInput captchaInput;
    public SmsCodeInput smsCodeInput;
    /**
     * Single error line shared by every failure; each error stores the offending input as a tag
     * under a per-field key, which the text watcher compares against the current input.
     */
    public ErrorView errorView;
    public ResetPasswordPresenter presenter;

    /**
     * The presenter must get its view before any request runs, so requestCaptcha is called last,
     * after all views and listeners exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_verify_email);

        AthenaImpl.getInstance(this).resetByEmailShow();

        presenter = new ResetPasswordPresenter();
        presenter.view = this;
        getActionBar().setTitle(getString(R.string.xn_forget_pwd_title));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        emailInput = findViewById(R.id.emailInput);
        captchaInput = findViewById(R.id.captchaCodeInput);
        smsCodeInput = findViewById(R.id.smsCodeInput);
        errorView = findViewById(R.id.errorView);
        captchaInput.setCaptchaListener(new EmailCaptchaInputListener(this));
        smsCodeInput.setSmsCodeListener(new EmailSmsInputListener(this));

        // One watcher instance serves all three fields, because enabling the buttons depends on
        // all of them together.
        EmailTextWatcher watcher = new EmailTextWatcher();
        captchaInput.editText.addTextChangedListener(watcher);
        emailInput.edit.addTextChangedListener(watcher);
        smsCodeInput.editText.addTextChangedListener(watcher);

        // A stored start time above zero means a send limit was hit earlier, so the presenter
        // resumes that countdown; with the default of 0 nothing starts.
        long startTime = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE)
                .getLong("key_captcha_limit_reset_pwd", 0L);
        if (startTime > 0L) {
            presenter.startCountdown(startTime);
        }

        // The email-code timer is restored even when no send was recorded, in which case a time of
        // 0 is passed.
        long lastSendTime = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE)
                .getLong("key_verify_email", 0L);
        smsCodeInput.restoreCountdown(lastSendTime);

        // The container is registered too, so tapping empty space reaches the listener and closes
        // the email suggestion popup.
        NextClickListener listener = new NextClickListener();
        findViewById(R.id.next).setOnClickListener(listener);
        findViewById(R.id.notExistSuffix).setOnClickListener(listener);
        findViewById(R.id.container).setOnClickListener(listener);
        OverBoundNestedScrollView scrollView = findViewById(R.id.scrollView);
        scrollView.setUpOverScroll();

        presenter.requestCaptcha();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pads the bottom by the navigation bar height, which is read again on each resume.
        View placeholder = findViewById(R.id.placeholder);
        ViewGroup.LayoutParams layoutParams = placeholder.getLayoutParams();
        layoutParams.height = getNavigationBarHeight();
        placeholder.setLayoutParams(layoutParams);

        // Reopens the email suggestion popup only if onStop closed it and the focused email field
        // still holds text; the flag is cleared so it reopens once.
        if (emailInput != null && !TextUtils.isEmpty(emailInput.getText()) && emailInput.getEdit().hasFocus() && focusPending) {
            focusPending = false;
            emailInput.updateAssociation();
        }
    }

    /**
     * Returns true only when the touch lands in none of the three edit fields.
     */
    @Override
    public boolean isTouchOutside(View v, MotionEvent ev) {
        return !isTouchInside(emailInput.getEdit(), ev)
                && !isTouchInside(captchaInput.getEdit(), ev)
                && !isTouchInside(smsCodeInput.getEdit(), ev);
    }

    @Override
    public void onDestroy() {
        // Detaches the view from the presenter and stops both the presenter's countdown and the
        // code input's own countdown.
        super.onDestroy();
        if (presenter != null) {
            presenter.view = null;
            CountdownHelper countdown = presenter.countdownTimer;
            if (countdown != null) {
                countdown.stop();
            }
        }
        smsCodeInput.stopCountdown();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showCaptcha(Bitmap bitmap) {
        captchaInput.setImageBitmap(bitmap);
    }

    @Override
    public void refreshCaptcha() {
        captchaInput.setImageResource(R.drawable.xn_reduction);
    }

    @Override
    public String getCaptchaCode() {
        return captchaInput.getText().trim();
    }

    @Override
    public String getEmail() {
        return emailInput.getText().trim();
    }

    /**
     * Shows the not-exist message and tags it with the email, so it hides once the email is
     * edited.
     */
    @Override
    public void showPasswordExists() {
        errorView.setErrorText(getString(R.string.xn_not_exist));
        errorView.setVisibility(View.VISIBLE);
        errorView.setTag(R.id.accountInput, getEmail());
    }

    /**
     * Shows a modal notice with the monthly-limit message; the confirm button only closes it.
     */
    @Override
    public void onAccountNotFound() {
        new PromptDialog.Builder(this, R.style.dialog_soft_input)
                .setTitle(getString(R.string.xn_frequent_operation))
                .setMessage(getString(R.string.xn_limit_month))
                .setPositiveButton(getString(R.string.xn_confirm), null)
                .show();
    }

    /**
     * Same notice as above but with the daily-limit message.
     */
    @Override
    public void onAccountExists() {
        new PromptDialog.Builder(this, R.style.dialog_soft_input)
                .setTitle(getString(R.string.xn_frequent_operation))
                .setMessage(getString(R.string.xn_limit_day))
                .setPositiveButton(getString(R.string.xn_confirm), null)
                .show();
    }

    /**
     * Tags the error with the captcha text; typing a different captcha hides it, and typing the
     * same text again shows it again.
     */
    @Override
    public void onInvalidCaptcha() {
        errorView.setErrorText(getString(R.string.xn_captcha_error));
        errorView.setVisibility(View.VISIBLE);
        errorView.setTag(R.id.captchaInput, getCaptchaCode());
    }

    /**
     * Restarts the code countdown from the beginning and turns off the get-code button while it
     * runs.
     */
    @Override
    public void onCodeSent() {
        showToast(getString(R.string.xn_sent));
        smsCodeInput.stopCountdown();
        smsCodeInput.startCountdown();
        smsCodeInput.setGetCodeEnable(false);

        // Stores the send time under the key that onCreate reads, so a recreated screen keeps the
        // countdown going.
        SharedPreferences.Editor editor = getApplicationContext()
                .getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).edit();
        editor.putLong("key_verify_email", System.currentTimeMillis());
        if (editor != null) {
            editor.apply();
        }
    }

    @Override
    public String getVerificationCode() {
        return smsCodeInput.getText().trim();
    }

    /**
     * Returns the trimmed email, the code and the presenter's ticket to the caller with RESULT_OK,
     * then closes.
     */
    @Override
    public void onVerifySuccess() {
        Intent intent = new Intent();
        intent.putExtra("email", getEmail());
        intent.putExtra("verification_code", getVerificationCode());
        intent.putExtra("ticket", presenter.ticket);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onVerifyCodeInvalid() {
        errorView.setErrorText(getString(R.string.xn_code_error));
        errorView.setVisibility(View.VISIBLE);
        errorView.setTag(R.id.smsCodeInput, getVerificationCode());
    }

    /**
     * While running, shows the remaining duration in the frequent-operation message; when stopped,
     * clears and hides the error line.
     */
    @SuppressLint("StringFormatInvalid")
    @Override
    public void updateCountdown(boolean running, long duration) {
        if (running) {
            errorView.setErrorText(getFormattedString(R.string.xn_frequent_count, AccountUtils.formatDuration(duration)));
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setErrorText("");
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * INVISIBLE instead of GONE keeps the space of the not-exist link, so the layout does not
     * shift when it toggles.
     */
    @Override
    public void setSendEnabled(boolean enable) {
        if (enable) {
            findViewById(R.id.notExistPrefix).setVisibility(View.VISIBLE);
            findViewById(R.id.notExistSuffix).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.notExistPrefix).setVisibility(View.INVISIBLE);
            findViewById(R.id.notExistSuffix).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Set when onStop dismisses the suggestion popup, so onResume knows to restore it.
     */
    public boolean focusPending = false;

    /**
     * Saves the three trimmed inputs so they can be restored after recreation.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("email", getEmail());
        outState.putString("imageCaptcha", getCaptchaCode());
        outState.putString("verification", getVerificationCode());
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        emailInput.setText(savedInstanceState.getString("email"));
        captchaInput.setText(savedInstanceState.getString("imageCaptcha"));
        smsCodeInput.setText(savedInstanceState.getString("verification"));
    }

    /**
     * Closes an open suggestion popup before the screen leaves view and remembers to reopen it.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (emailInput != null && emailInput.isAssociationShowing()) {
            focusPending = true;
            emailInput.dismissAssociation();
        }
    }

    /**
     * While the code countdown runs, the get-code button stays off whatever the inputs hold.
     */
    public static void updateGetCodeButton(VerifyEmailActivity activity) {
        SmsCodeInput input = activity.smsCodeInput;
        if (input.counting) {
            input.setGetCodeEnable(false);
            return;
        }
        boolean sendable = activity.getEmail().matches("^([A-Za-z0-9_\\-.])+@([A-Za-z0-9_\\-])+\\.(([A-Za-z])+\\.)?([A-Za-z]{2,6})$")
                && activity.getCaptchaCode().length() >= 4;
        input.setGetCodeEnable(sendable);
    }

    public class EmailTextWatcher implements TextWatcher {
        public final VerifyEmailActivity activity;

        public EmailTextWatcher() {
            this.activity = VerifyEmailActivity.this;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Don't care about this.
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // no op
        }

        /**
         * Keeps the error visible while any field still equals the value its error was tagged
         * with, or while the presenter's send-limit countdown runs.
         */
        public void afterTextChanged(Editable s) {
            CountdownHelper countdown = activity.presenter.countdownTimer;
            boolean show =
                    isErrorTagMatch(activity, R.id.captchaInput, activity.getCaptchaCode())
                            || isErrorTagMatch(activity, R.id.accountInput, activity.getEmail())
                            || isErrorTagMatch(activity, R.id.smsCodeInput, activity.getVerificationCode())
                            || (countdown != null && countdown.running);
            activity.errorView.setVisibility(show ? View.VISIBLE : View.GONE);
            updateGetCodeButton(activity);
            View send = activity.findViewById(R.id.next);
            // Next needs the same email and captcha checks as the get-code button, plus an emailed
            // code of at least 4 characters.
            boolean enabled = activity.getEmail().matches("^([A-Za-z0-9_\\-.])+@([A-Za-z0-9_\\-])+\\.(([A-Za-z])+\\.)?([A-Za-z]{2,6})$")
                    && activity.getCaptchaCode().length() >= 4
                    && activity.getVerificationCode().length() >= 4;
            send.setEnabled(enabled);
        }
    }

    /**
     * An untagged key yields null, which never equals the string, so that field does not keep the
     * error shown.
     */
    public static boolean isErrorTagMatch(VerifyEmailActivity activity, int key, String str) {
        return str.equals(activity.errorView.getTag(key));
    }

    public class NextClickListener extends ThrottledClickListener {
        public final VerifyEmailActivity activity;

        public NextClickListener() {
            this.activity = VerifyEmailActivity.this;
        }

        /**
         * For a logged-in user, an entered email that differs from the stored account email stops
         * the flow with an error before the presenter verifies anything, and the early return
         * skips closing the suggestion popup.
         */
        @Override
        public void onThrottledClick(View v) {
            if (v.getId() == R.id.next) {
                AthenaImpl.getInstance(activity).resetByEmailNextCl();
                if (activity.getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE)
                        .getBoolean("is_logged_in", false)) {
                    AccountRes accountInfo = AccountManager.Holder.INSTANCE.loadAccount(activity);
                    if (accountInfo != null && !TextUtils.equals(activity.getEmail(), accountInfo.email)) {
                        showEmailNotExistError(activity);
                        return;
                    }
                }
                activity.presenter.verifyResetCode();
            } else if (v.getId() == R.id.notExistSuffix) {
                // The not-exist link closes the screen with result code 1001 instead of a
                // verification result.
                activity.setResult(1001);
                activity.finish();
            }
            // Reached by every click except the early return above, including taps on the
            // container.
            activity.emailInput.dismissAssociation();
        }
    }

    /**
     * Tagged with the current email, so the error hides as soon as the email changes.
     */
    public static void showEmailNotExistError(VerifyEmailActivity activity) {
        activity.errorView.setErrorText(activity.getString(R.string.xn_email_not_exist));
        activity.errorView.setVisibility(View.VISIBLE);
        activity.errorView.setTag(R.id.accountInput, activity.getEmail());
    }
}
