/*
 * Screen for entering and confirming a new password, either when resetting a forgotten one or when
 * changing it. Intent extras configure a SetPwdPresenter, which this activity serves as
 * SetPwdView, and a shared text watcher recomputes the format state and Save button on every edit
 * of either field. Save first checks that the two fields match and then calls the presenter, which
 * reports back through showSetPwdSuccess or showTicketInvalid. mismatchShown and previousPassword
 * are the state the watcher and these callbacks share.
 */
package com.transsion.xuanniao.account.pwd.view;

import app.account.store.AccountManager;
import account.util.AccountUtils;
import app.account.widget.ThrottledClickListener;
import account.pwd.presenter.SetPwdPresenter;
import account.pwd.presenter.SetPwdView;
import app.account.pwd.verify.SetPwdInputListener;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.transsion.widgetslib.view.OverBoundNestedScrollView;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.widget.ErrorView;
import com.transsion.xuanniao.account.comm.widget.FormatView;
import com.transsion.xuanniao.account.comm.widget.PasswordInput;
import com.transsion.xuanniao.account.model.data.AccountRes;

import java.util.ArrayList;

import tech.palm.lib.athena.AthenaImpl;

public class SetPwdActivity extends BaseActivity implements SetPwdView {
    public ErrorView errorView;
    public FormatView formatView;
    /**
     * True while the mismatch error is on screen; the watcher keeps the error visible only while
     * this is set and the fields still differ.
     */
    public boolean mismatchShown;
    public PasswordInput newPwdInput;
    public PasswordInput confirmPwdInput;
    public SetPwdPresenter presenter;
    /**
     * Password last rejected through showTicketInvalid; while the new field still equals it, the
     * Save button stays disabled.
     */
    public String previousPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_set_pwd);
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        this.presenter = new SetPwdPresenter();
        // The presenter is filled before any view is wired up, since the watcher and click
        // listener read its flags.
        this.presenter.isReset = getBooleanIntentExtra("isReset");
        this.presenter.view = this;
        this.presenter.isChangePwd = getBooleanIntentExtra("pwdChange");
        // Reset-specific extras are read only in reset mode; otherwise those presenter fields stay
        // unset.
        if (this.presenter.isReset) {
            this.presenter.email = getStringIntentExtra("email");
            this.presenter.phone = getStringIntentExtra("phone");
            this.presenter.ticket = getStringIntentExtra("ticket");
            this.presenter.verificationCode = getStringIntentExtra("verification_code");
        }
        AccountUtils.setSecureFlag(this, true);
        if (this.presenter.isChangePwd) {
            getActionBar().setTitle(getString(R.string.xn_pwd_change));
        } else {
            getActionBar().setTitle(getString(R.string.xn_set_pwd));
        }
        getActionBar().setDisplayHomeAsUpEnabled(true);
        this.formatView = findViewById(R.id.formatView);
        String[] resStr = {getString(R.string.xn_don) + getResources().getString(R.string.xn_pwd_format_list_1), getString(R.string.xn_don) + getResources().getString(R.string.xn_pwd_format_list_2), getString(R.string.xn_don) + getResources().getString(R.string.xn_pwd_format_list_3)};
        ArrayList<String> list = new ArrayList<>();
        // The first format rule is only listed when changing the password
        int start = 1;
        if (this.presenter.isChangePwd) {
            start = 0;
        }
        // With isChangePwd the list holds all three rules; otherwise it holds only the second and
        // third.
        for (int i = start; i < resStr.length; i++) {
            list.add(resStr[i]);
        }
        this.formatView.setFormats(list);
        this.errorView = findViewById(R.id.errorView);
        this.newPwdInput = findViewById(R.id.newPwdInput);
        this.confirmPwdInput = findViewById(R.id.confirmPwdInput);
        this.newPwdInput.setPwdLogoVisible(View.GONE);
        this.confirmPwdInput.setPwdLogoVisible(View.GONE);
        this.newPwdInput.setNeedCheck(true);
        this.confirmPwdInput.setNeedCheck(true);
        findViewById(R.id.savePwdBtn).setOnClickListener(new SaveClickListener());
        // One watcher instance serves both fields, so typing in either re-evaluates the whole
        // form.
        PasswordTextWatcher pwdWatcher = new PasswordTextWatcher();
        this.newPwdInput.passwordEdit.addTextChangedListener(pwdWatcher);
        this.confirmPwdInput.passwordEdit.addTextChangedListener(pwdWatcher);
        this.confirmPwdInput.setFocusChange(new SetPwdInputListener(this));
        ((OverBoundNestedScrollView) findViewById(R.id.scrollView)).setUpOverScroll();
        if (this.presenter.isReset) {
            AthenaImpl.getInstance(this).resetPasswordShow();
        }
        if (this.presenter.isChangePwd) {
            AthenaImpl.getInstance(this).changePwdShow();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        View placeholder = findViewById(R.id.placeholder);
        if (placeholder != null) {
            ViewGroup.LayoutParams layoutParams = placeholder.getLayoutParams();
            // The bottom placeholder takes the navigation bar's height so the content is not
            // hidden behind it.
            layoutParams.height = getNavigationBarHeight();
            placeholder.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Finishing in onStop means that leaving this screen, even briefly, discards it and
        // anything typed.
        finish();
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
        if (this.presenter != null) {
            // Clears the presenter's reference to this destroyed activity.
            this.presenter.view = null;
        }
    }

    public class SaveClickListener extends ThrottledClickListener {
        public final SetPwdActivity activity;

        public SaveClickListener() {
            this.activity = SetPwdActivity.this;
        }

        @Override
        public void onThrottledClick(View v) {
            if (v.getId() != R.id.savePwdBtn) {
                return;
            }
            // A mismatch on Save shows the error, sets mismatchShown and disables Save; the
            // watcher clears it once the fields match again.
            if (SetPwdActivity.isPasswordMismatch(this.activity)) {
                SetPwdActivity.setMismatchShown(this.activity, true);
                this.activity.errorView.setVisibility(View.VISIBLE);
                this.activity.errorView.setErrorText(this.activity.getString(R.string.xn_pwd_not_same));
                this.activity.findViewById(R.id.savePwdBtn).setEnabled(false);
                return;
            }
            if (this.activity.presenter.isReset) {
                AthenaImpl.getInstance(this.activity).resetPasswordCl();
            }
            if (this.activity.presenter.isChangePwd) {
                AthenaImpl.getInstance(this.activity).changePwdCl();
            }
            // Only reached when the fields match or one of them is empty; the save itself is left
            // to the presenter.
            this.activity.presenter.onRetry();
        }
    }

    /**
     * Empty fields never count as a mismatch; only two non-empty, different values do.
     */
    public static boolean isPasswordMismatch(SetPwdActivity activity) {
        return !TextUtils.isEmpty(activity.newPwdInput.getText()) && !TextUtils.isEmpty(activity.confirmPwdInput.getText()) && !TextUtils.equals(activity.newPwdInput.getText(), activity.confirmPwdInput.getText());
    }

    /**
     * Returns the value it stores.
     */
    public static boolean setMismatchShown(SetPwdActivity activity, boolean shown) {
        activity.mismatchShown = shown;
        return shown;
    }

    public class PasswordTextWatcher implements TextWatcher {
        public final SetPwdActivity activity;

        public PasswordTextWatcher() {
            this.activity = SetPwdActivity.this;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * status becomes -1 only for a new password of 4 to 16 characters that differs from
         * previousPassword. In change mode an invalid one gives 1 instead of 0, e.g. "abc" yields
         * 0 when resetting and 1 when changing. A password equal to previousPassword stays at 0 in
         * both modes.
         */
        public void afterTextChanged(Editable s) {
            // -1 means the new password has a valid length
            int status = 0;
            if (!this.activity.newPwdInput.getText().equals(this.activity.previousPassword)) {
                if (!TextUtils.isEmpty(this.activity.newPwdInput.getText()) && this.activity.newPwdInput.getText().length() >= 4 && this.activity.newPwdInput.getText().length() <= 16) {
                    status = -1;
                }
                if (status != -1 && this.activity.presenter.isChangePwd) {
                    status++;
                }
            }
            this.activity.formatView.setError(status);
            // This branch runs unless the mismatch error is already showing and the fields still
            // differ. It hides the error and enables Save only for a valid length with a non-empty
            // confirmation.
            if (!SetPwdActivity.isPasswordMismatch(this.activity) || !this.activity.mismatchShown) {
                if (this.activity.mismatchShown) {
                    SetPwdActivity.setMismatchShown(this.activity, false);
                }
                this.activity.errorView.setVisibility(View.GONE);
                this.activity.findViewById(R.id.savePwdBtn).setEnabled(status == -1 && !TextUtils.isEmpty(this.activity.confirmPwdInput.getText()));
                return;
            }
            // Otherwise the earlier mismatch error stays visible and Save stays disabled until the
            // fields agree.
            this.activity.errorView.setVisibility(View.VISIBLE);
            this.activity.errorView.setErrorText(this.activity.getString(R.string.xn_pwd_not_same));
            this.activity.findViewById(R.id.savePwdBtn).setEnabled(false);
        }
    }

    @Override
    public String getPassword() {
        return this.newPwdInput.getText();
    }

    @Override
    public void showSetPwdSuccess() {
        // Only when the is_logged_in preference is set is the stored account marked as having a
        // password, so later screens that check existPassword see it.
        if (getApplicationContext().getSharedPreferences("AccountPrefs", MODE_PRIVATE).getBoolean("is_logged_in", false)) {
            AccountRes res = AccountManager.Holder.INSTANCE.loadAccount(this);
            if (res != null) {
                res.existPassword = true;
                AccountManager.Holder.INSTANCE.saveAccount(this, res);
            }
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void showTicketInvalid() {
        // Resets the format state, disables Save and remembers the rejected password, so the
        // watcher keeps Save disabled until the user types a different one.
        this.formatView.setError(0);
        findViewById(R.id.savePwdBtn).setEnabled(false);
        this.previousPassword = this.newPwdInput.getText();
    }

    @Override
    public Context getContext() {
        return this;
    }
}
