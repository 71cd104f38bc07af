package com.transsion.xuanniao.account.pwd.view;

import account.pwd.presenter.VerifyPwdPresenter;
import account.pwd.presenter.VerifyPwdView;
import account.util.AccountUtils;
import app.account.widget.ThrottledClickListener;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.widget.ErrorView;
import com.transsion.xuanniao.account.comm.widget.PasswordInput;

/** Asks for the account's password before a security operation; RESULT_OK once the server accepts it. */
public class VerifyPwdActivity extends BaseActivity implements VerifyPwdView {
    public VerifyPwdPresenter presenter;
    public PasswordInput passwordInput;
    public ErrorView errorView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_verify_pwd);
        presenter = new VerifyPwdPresenter();
        presenter.view = this;
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setupViews();
    }

    public void setupViews() {
        getActionBar().setTitle(getOperationText());
        ((TextView) findViewById(R.id.note)).setText(getFormattedString(R.string.xn_verify_pwd_for, getAccountId()));
        passwordInput = findViewById(R.id.passwordInput);
        errorView = findViewById(R.id.errorView);
        findViewById(R.id.next).setOnClickListener(new NextClickListener());
        passwordInput.getEdit().addTextChangedListener(new PasswordWatcher());
        presenter.startLimitCountdown(getApplicationContext().getSharedPreferences("AccountPrefs", MODE_PRIVATE)
                .getLong("key_verify_pwd_limit", 0));
        refreshNext();
    }

    /** "Next" waits for a password, and for the end of a wrong-password limit. */
    public void refreshNext() {
        findViewById(R.id.next).setEnabled(!TextUtils.isEmpty(passwordInput.getText())
                && !(presenter.countDownTimer != null && presenter.countDownTimer.running));
    }

    public String getOperationText() {
        return getString(getIntent().getIntExtra("operation", R.string.xn_modify_id_note));
    }

    public String getAccountId() {
        return getIntent().getStringExtra("accountId");
    }

    @Override
    public String getPassword() {
        return passwordInput.getText();
    }

    @Override
    public void showWrongPassword() {
        errorView.setErrorText(getString(R.string.xn_pwd_error));
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLimitCountdown(boolean running, long millisUntilFinished) {
        errorView.setErrorText(getFormattedString(R.string.xn_pwd_limit, AccountUtils.formatDuration(millisUntilFinished)));
        errorView.setVisibility(running ? View.VISIBLE : View.GONE);
        refreshNext();
    }

    @Override
    public void onSuccess() {
        setResult(RESULT_OK);
        finish();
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
        releaseResources();
    }

    public void releaseResources() {
        if (presenter.countDownTimer != null) {
            presenter.countDownTimer.stop();
        }
        presenter.view = null;
    }

    public class PasswordWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshNext();
        }
    }

    public class NextClickListener extends ThrottledClickListener {
        @Override
        public void onThrottledClick(View v) {
            errorView.setVisibility(View.GONE);
            presenter.onRetry();
        }
    }
}
