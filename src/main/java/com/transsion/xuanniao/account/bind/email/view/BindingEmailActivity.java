/*
 * Runs the screen where a user binds an email address to an account and hands that email back to
 * the screen that opened it. onCreate resolves the account id from the intent extra, or else from
 * the stored account's username. It wires the three inputs to EmailBindPresenter and their
 * listeners, restores the captcha and SMS countdowns from "AccountPrefs", and requests a first
 * captcha. The presenter works through the EmailBindView methods here to read field values and to
 * show captchas, sent codes, limit dialogs and errors. InputWatcher re-checks error visibility and
 * the get-code and bind buttons after every edit, and onSuccess stores the email locally and
 * finishes with RESULT_OK.
 */
package com.transsion.xuanniao.account.bind.email.view;

import app.bind.email.EmailBindPresenter;
import app.bind.email.EmailBindView;
import account.sdk.core.lib.bind.email.listener.CaptchaListener;
import account.sdk.core.lib.bind.email.listener.EmailAssociationListener;
import account.sdk.core.lib.bind.email.listener.SmsCodeListener;
import app.account.store.AccountManager;
import account.util.AccountUtils;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class BindingEmailActivity extends BaseActivity implements EmailBindView {

    public EmailBindPresenter presenter;
    public EmailInput emailInput;
    public CaptchaCodeInput captchaInput;
    public SmsCodeInput smsCodeInput;
    public ErrorView errorView;
    /**
     * Set in onStop when the email suggestion list was open, so onResume knows to show it again;
     * cleared once it has been restored.
     */
    public boolean needsFocusRestore = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_binding_email);
        presenter = new EmailBindPresenter();
        // The presenter holds this activity as its view until onDestroy sets it back to null.
        presenter.view = this;
        // get account id
        String accountId = getIntent().getStringExtra("accountId");
        // A missing or empty extra falls back to the stored account's username; if no account is
        // stored, the id goes to the presenter as it is.
        if (TextUtils.isEmpty(accountId)) {
            AccountRes accountRes = AccountManager.Holder.INSTANCE.loadAccount(this);
            if (accountRes != null) {
                accountId = accountRes.username;
            }
        }
        presenter.accountId=accountId;

        getActionBar().setTitle(getString(R.string.xn_bind_email));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        RelativeLayout inputL = findViewById(R.id.inputL);
        TextView tips = findViewById(R.id.tips);
        tips.setText(getFormattedString(R.string.xn_binding_for, getString(R.string.xn_email_middle), presenter.accountId));
        emailInput = findViewById(R.id.emailInput);
        captchaInput = findViewById(R.id.captchaCodeInput);
        smsCodeInput = findViewById(R.id.smsCodeInput);
        errorView = findViewById(R.id.errorView);

        View bindBtn = findViewById(R.id.bindBtn);
        bindBtn.setOnClickListener(new BindButtonClickListener());

        InputWatcher watcher = new InputWatcher();
        emailInput.edit.addTextChangedListener(watcher);
        captchaInput.editText.addTextChangedListener(watcher);
        smsCodeInput.editText.addTextChangedListener(watcher);
        emailInput.setAssociationListener(new EmailAssociationListener(this));
        captchaInput.setCaptchaListener(new CaptchaListener(this));
        smsCodeInput.setSmsCodeListener(new SmsCodeListener(this));

        // tapping the layout dismisses the email suggestions
        View bindEmailLayout = findViewById(R.id.bindEmailL);
        // Reusing BindButtonClickListener here works because onThrottledClick submits only for
        // bindBtn but dismisses the suggestions for any view.
        bindEmailLayout.setOnClickListener(new BindButtonClickListener());
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("AccountPrefs", MODE_PRIVATE);
        // captcha time limit
        long captchaTime = prefs.getLong("key_captcha_limit_bind", 0);
        // The default of 0, returned when the key is absent, means no captcha limit is pending, so
        // no countdown starts.
        if (captchaTime > 0) {
            presenter.startCountdown(captchaTime);
        }
        // sms time limit
        smsCodeInput.restoreCountdown(prefs.getLong("key_binding_email_count", 0));

        // initialize ui
        OverBoundNestedScrollView scrollView = findViewById(R.id.scrollView);
        scrollView.setUpOverScroll();
        // Requested last, after every input and listener is in place.
        presenter.requestCaptcha();
    }

    @Override
    public void onResume() {
        super.onResume();
        // bottom navigation
        View placeholderView = findViewById(R.id.placeholder);
        ViewGroup.LayoutParams layoutParams = placeholderView.getLayoutParams();
        // Recomputed on every resume so the placeholder always matches the current navigation bar
        // height.
        layoutParams.height = getNavigationBarHeight();
        placeholderView.setLayoutParams(layoutParams);
        // restore association
        if (emailInput != null && !TextUtils.isEmpty(emailInput.getText()) && emailInput.getEdit().hasFocus() && needsFocusRestore) {
            needsFocusRestore = false;
            emailInput.updateAssociation();
        }
    }

    @Override
    public boolean isTouchOutside(View view, MotionEvent event) {
        // True when the touch lands inside none of the three edit fields, for example on the
        // captcha image or on the tips text.
        return !(isTouchInside(emailInput.getEdit(), event) || isTouchInside(captchaInput.getEdit(), event)
                || isTouchInside(smsCodeInput.getEdit(), event));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the presenter's captcha countdown and detaches this view, so the presenter's view
        // field no longer points at a destroyed activity.
        if (presenter != null) {
            if (presenter.countdownTimer != null) {
                presenter.countdownTimer.stop();
            }
            presenter.view = null;
        }
        smsCodeInput.stopCountdown();
    }

    @Override
    public void onBackPressed() {
        // Records an abandoned bind as result 0, plus 1 or 0 for whether the stored account
        // already had an email.
        super.onBackPressed();
        AccountRes accountRes = AccountManager.Holder.INSTANCE.loadAccount(this);
        if (accountRes != null) {
            AthenaImpl.getInstance(this).bindEnd("email", 0, !TextUtils.isEmpty(accountRes.email) ? 1 : 0);
        }
    }

    @Override
    public String getEmail() {
        return emailInput.getText();
    }

    @Override
    public String getVerificationCode() {
        return smsCodeInput.getText();
    }

    @Override
    public void onSuccess() {
        // athena
        AthenaImpl.getInstance(this).bindEnd("email", 1, 1);
        // update local account
        AccountRes accountRes = AccountManager.Holder.INSTANCE.loadAccount(this);
        // The email is written into the stored account before finishing, and the same text is
        // returned under "email", which ManageEmailActivity.onActivityResult reads.
        if (accountRes != null) {
            accountRes.email = emailInput.getText();
            AccountManager.Holder.INSTANCE.saveAccount(this, accountRes);
        }
        // return data
        Intent intent = new Intent();
        intent.putExtra("email", emailInput.getText());
        setResult(Activity.RESULT_OK, intent);
        finish();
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
        return captchaInput.getText();
    }

    @Override
    public void onCodeSent() {
        // record time
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("AccountPrefs", MODE_PRIVATE);
        long currentTime = System.currentTimeMillis();
        // The send time persists under key_binding_email_count, so onCreate can restore the SMS
        // countdown after the screen is recreated.
        prefs.edit().putLong("key_binding_email_count", currentTime).apply();
        // noti hint
        showToast(getString(R.string.xn_sent));
        // restart the countdown
        smsCodeInput.stopCountdown();
        smsCodeInput.startCountdown();
        smsCodeInput.setGetCodeEnable(false);
    }

    @Override
    public void showDailyLimit() {
        new PromptDialog.Builder(this, R.style.dialog_soft_input)
                .setTitle(getString(R.string.xn_frequent_operation))
                .setMessage(getString(R.string.xn_limit_day))

                .setPositiveButton(getString(R.string.xn_confirm), null)
                .show();
    }

    @Override
    public void showMonthlyLimit() {
        new PromptDialog.Builder(this, R.style.dialog_soft_input)
                .setTitle(getString(R.string.xn_frequent_operation))
                .setMessage(getString(R.string.xn_limit_month))

                .setPositiveButton(getString(R.string.xn_confirm), null)
                .show();
    }

    @Override
    public void showCaptchaError() {
        errorView.setErrorText(getString(R.string.xn_captcha_error));
        errorView.setVisibility(View.VISIBLE);
        // The rejected captcha text is kept as a tag on errorView, and InputWatcher keeps the
        // error shown only while the captcha field still holds exactly that text.
        errorView.setTag(R.id.captchaInput, captchaInput.getText());
    }

    @Override
    public void showCodeError() {
        errorView.setErrorText(getString(R.string.xn_code_error));
        errorView.setVisibility(View.VISIBLE);
        // Same tagging as for the captcha, keyed by R.id.smsCodeInput and holding the rejected SMS
        // code.
        errorView.setTag(R.id.smsCodeInput, smsCodeInput.getText());
    }

    @Override
    public Context getContext() {
        return this;
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void showRateLimited() {
        new PromptDialog.Builder(this, R.style.dialog_soft_input)
                .setTitle(getString(R.string.xn_cannot_bind))
                .setMessage(getFormattedString(R.string.xn_cannot_bind_note, getString(R.string.xn_email_middle)))

                .setPositiveButton(getString(R.string.xn_got_it), null)
                .show();
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void setResendEnabled(boolean enabled, long remainingMillis) {
        // When enabled is true, the remaining time, formatted by AccountUtils.formatDuration, is
        // shown in the error view; false hides the error view.
        if (enabled) {
            String leftText = AccountUtils.formatDuration(remainingMillis);
            errorView.setErrorText(getFormattedString(R.string.xn_frequent_count, leftText));
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismissing here and setting the flag lets onResume bring the list back when the user
        // returns.
        if (emailInput != null && emailInput.isAssociationShowing()) {
            needsFocusRestore = true;
            emailInput.dismissAssociation();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The three field texts are put back in onRestoreInstanceState, each only if its key is
        // present.
        outState.putString("email", emailInput.getText());
        outState.putString("smsCode", smsCodeInput.getText());
        outState.putString("captchaCode", captchaInput.getText());
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("email"))
            emailInput.setText(savedInstanceState.getString("email"));
        if (savedInstanceState.containsKey("smsCode"))
            smsCodeInput.setText(savedInstanceState.getString("smsCode"));
        if (savedInstanceState.containsKey("captchaCode"))
            captchaInput.setText(savedInstanceState.getString("captchaCode"));
    }

    public class BindButtonClickListener extends ThrottledClickListener {
        public final BindingEmailActivity activity = BindingEmailActivity.this;

        @Override
        public void onThrottledClick(View view) {
            // Only the bind button submits; every view using this listener then closes the
            // suggestions, bindBtn included.
            if (view.getId() == R.id.bindBtn) {
                presenter.submitBind();
            }
            activity.emailInput.dismissAssociation();
        }
    }

    public class InputWatcher implements TextWatcher {
        public final BindingEmailActivity activity = BindingEmailActivity.this;


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The error stays visible while any field still equals the text tagged when its error
            // was shown, or while the presenter's captcha countdown runs. Example: captcha "ab12"
            // is rejected and tagged; typing "ab123" no longer matches, so the error hides unless
            // another condition holds.
            boolean showError = isTagEqual(activity, R.id.captchaInput, activity.captchaInput.getText())
                    || isTagEqual(activity, R.id.phoneInput, activity.emailInput.getText())
                    || isTagEqual(activity, R.id.smsCodeInput, activity.smsCodeInput.getText())
                    || (activity.presenter.countdownTimer != null && activity.presenter.countdownTimer.running);
            activity.errorView.setVisibility(showError ? View.VISIBLE : View.GONE);

            updateGetCodeState(activity);
            View bindBtn = activity.findViewById(R.id.bindBtn);
            bindBtn.setEnabled(activity.emailInput.getText().matches("^([A-Za-z0-9_\\-.])+@([A-Za-z0-9_\\-])+\\.(([A-Za-z])+\\.)?([A-Za-z]{2,6})$") && activity.smsCodeInput.getText().trim().length() >= 4);
        }
    }

    public static void updateGetCodeState(BindingEmailActivity activity) {
        // While the SMS countdown runs, the get-code button stays off whatever the input;
        // otherwise it needs a matching email and a captcha of at least 4 characters, counted
        // without trimming.
        if (activity.smsCodeInput.counting) {
            activity.smsCodeInput.setGetCodeEnable(false);
        } else {
            activity.smsCodeInput.setGetCodeEnable(activity.emailInput.getText().matches("^([A-Za-z0-9_\\-.])+@([A-Za-z0-9_\\-])+\\.(([A-Za-z])+\\.)?([A-Za-z]{2,6})$") && activity.captchaInput.getText().length() >= 4);
        }
    }

    public static boolean isTagEqual(BindingEmailActivity activity, int id, String text) {
        // String.equals returns false when no tag is set for this id, so a field with no recorded
        // error never keeps the error shown.
        Object tag = activity.errorView.getTag(id);
        return text.equals(tag);
    }
}
