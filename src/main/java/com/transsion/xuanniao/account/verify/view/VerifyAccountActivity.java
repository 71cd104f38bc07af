package com.transsion.xuanniao.account.verify.view;

import account.util.AccountUtils;
import account.verify.listener.AccountSmsInputListener;
import account.verify.presenter.VerifyAccountPresenter;
import account.verify.presenter.VerifyAccountView;
import app.account.store.AccountManager;
import app.account.widget.ThrottledClickListener;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.widget.AccountInput;
import com.transsion.xuanniao.account.comm.widget.CaptchaCodeInput;
import com.transsion.xuanniao.account.comm.widget.ErrorView;
import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.account.model.data.AccountRes;

/** Proves the user owns the logged-in account with a code sent to its phone or e-mail; RESULT_OK on success. */
public class VerifyAccountActivity extends BaseActivity implements VerifyAccountView {
    public AccountInput accountInput;
    public CaptchaCodeInput captchaInput;
    public SmsCodeInput smsCodeInput;
    public ErrorView errorView;
    public VerifyAccountPresenter presenter;
    public AccountRes account;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_verify_account);
        presenter = new VerifyAccountPresenter();
        presenter.view = this;
        account = AccountManager.Holder.INSTANCE.loadAccount(this);
        getActionBar().setTitle(getString(getIntent().getIntExtra("operation", R.string.xn_logout_account)));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.note)).setText(getFormattedString(R.string.xn_verify_account_for,
                getIntent().getStringExtra("accountId")));
        accountInput = findViewById(R.id.accountInput);
        captchaInput = findViewById(R.id.captchaCodeInput);
        smsCodeInput = findViewById(R.id.smsCodeInput);
        errorView = findViewById(R.id.errorView);
        captchaInput.setCaptchaListener(presenter::requestCaptcha);
        smsCodeInput.setSmsCodeListener(new AccountSmsInputListener(this));
        findViewById(R.id.next).setOnClickListener(new NextClickListener());
        InputWatcher watcher = new InputWatcher();
        accountInput.editText.addTextChangedListener(watcher);
        captchaInput.editText.addTextChangedListener(watcher);
        smsCodeInput.editText.addTextChangedListener(watcher);
        if (account != null && !TextUtils.isEmpty(account.phone)) {
            String[] parts = account.phone.split("-");
            presenter.countryCode = parts[0];
            onCountryChanged();
            accountInput.setText(parts[parts.length - 1]);
        } else if (account != null) {
            accountInput.setText(account.email);
        }
        presenter.startCountdown(getApplicationContext().getSharedPreferences("AccountPrefs", MODE_PRIVATE)
                .getLong("key_captcha_limit_verify", 0));
        presenter.requestCaptcha();
    }

    public static boolean isAccountValid(VerifyAccountActivity activity) {
        String typed = activity.getAccountType() == 3
                ? activity.presenter.getCountryCode() + "-" + activity.getAccount() : activity.getAccount();
        if (activity.account != null && (typed.equals(activity.account.phone) || typed.equals(activity.account.email))) {
            return true;
        }
        activity.showError(activity.getString(R.string.xn_not_exist));
        return false;
    }

    public static void updateGetCodeButton(VerifyAccountActivity activity) {
        activity.smsCodeInput.setGetCodeEnable(!activity.smsCodeInput.counting
                && !TextUtils.isEmpty(activity.getAccount()) && activity.getCaptchaCode().length() >= 4);
    }

    public final void showError(String message) {
        errorView.setErrorText(message);
        errorView.setVisibility(View.VISIBLE);
    }

    public final void showLimitDialog(int messageId) {
        new PromptDialog.Builder(this, R.style.dialog_soft_input)
                .setTitle(getString(R.string.xn_frequent_operation))
                .setMessage(getString(messageId))
                .setPositiveButton(getString(R.string.xn_confirm), null)
                .show();
    }

    @Override
    public String getCaptchaCode() {
        return captchaInput.getText().trim();
    }

    @Override
    public String getVerificationCode() {
        return smsCodeInput.getText();
    }

    @Override
    public int getAccountType() {
        return accountInput.getType();
    }

    @Override
    public String getAccount() {
        return accountInput.getText();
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
    public void onCountryChanged() {
        accountInput.setCc(presenter.getFullCountryCode());
    }

    @Override
    public void onCodeSent() {
        showToast(getString(R.string.xn_sent));
        smsCodeInput.startCountdown();
    }

    @Override
    public void onInvalidCaptcha() {
        showError(getString(R.string.xn_captcha_error));
    }

    @Override
    public void onVerifyCodeInvalid() {
        showError(getString(R.string.xn_code_error));
    }

    @Override
    public void onAccountExists() {
        showLimitDialog(R.string.xn_limit_day);
    }

    @Override
    public void onAccountNotFound() {
        showLimitDialog(R.string.xn_limit_month);
    }

    @Override
    public void onAccountNotRegistered() {
        showError(getString(R.string.xn_not_exist));
    }

    @Override
    public void onVerifySuccess() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void updateCountdown(boolean enable, long remainingMillis) {
        showError(getFormattedString(R.string.xn_frequent_count, AccountUtils.formatDuration(remainingMillis)));
        errorView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    @Override
    public Context getContext() {
        return this;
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
        if (presenter.countdownTimer != null) {
            presenter.countdownTimer.stop();
        }
        presenter.view = null;
        smsCodeInput.stopCountdown();
    }

    public class InputWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            errorView.setVisibility(View.GONE);
            updateGetCodeButton(VerifyAccountActivity.this);
            findViewById(R.id.next).setEnabled(getCaptchaCode().length() >= 4 && getVerificationCode().length() >= 4);
        }
    }

    public class NextClickListener extends ThrottledClickListener {
        @Override
        public void onThrottledClick(View v) {
            presenter.verifyCode();
        }
    }
}
