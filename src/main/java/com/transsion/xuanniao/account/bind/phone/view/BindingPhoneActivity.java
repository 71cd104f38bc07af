/*
 * Runs the screen that binds a phone number to an account. It creates a presenter, gives it this
 * activity as its view, and takes the account id from the intent or else from the stored account.
 * It then asks the presenter for a captcha and fetches the country list before wiring up the
 * phone, captcha and SMS-code inputs. Every text change rechecks the error view, the get-code
 * button and the bind button, and the bind button calls the presenter's bindPhone. The presenter
 * answers through the view callbacks below: success stores the phone and returns it as the result,
 * and failures either tag the rejected input on the error view or open a dialog. EventBus
 * registration lasts only from onStart to onStop, so incoming SMS codes are handled only in that
 * window.
 */
package com.transsion.xuanniao.account.bind.phone.view;

import account.bindphone.listener.CaptchaInputListener;
import account.bindphone.listener.CountryPickListener;
import account.bindphone.listener.SmsCodeListener;
import account.bindphone.presenter.BindPhonePresenter;
import account.bindphone.presenter.BindPhoneView;
import account.bindphone.presenter.CountryDataCallback;
import account.util.AccountUtils;
import app.account.api.CountryRepository;
import app.account.store.AccountManager;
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
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.widgetslib.view.OverBoundNestedScrollView;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.widget.CaptchaCodeInput;
import com.transsion.xuanniao.account.comm.widget.ErrorView;
import com.transsion.xuanniao.account.comm.widget.PhoneInput;
import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.CountryData;
import com.transsion.xuanniao.account.model.data.SmsCodeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import tech.palm.lib.athena.AthenaImpl;

public class BindingPhoneActivity extends BaseActivity implements BindPhoneView {
    public ErrorView errorView;
    public PhoneInput phoneInput;
    public CaptchaCodeInput captchaInput;
    /**
     * Only results that come back with this code are read in onActivityResult as a country choice.
     */
    public int requestCode = 1001;
    public SmsCodeInput smsCodeInput;
    public BindPhonePresenter presenter;
    public static int avatarLoadCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_binding_phone);
        presenter = new BindPhonePresenter();
        // The presenter calls back through this reference, and onDestroy clears it again.
        presenter.view = this;
        String accountId = getIntent().getStringExtra("accountId");
        // An empty or missing "accountId" extra falls back to the stored account's username; if no
        // account is stored, the id stays null.
        if (TextUtils.isEmpty(accountId)) {
            AccountRes account = AccountManager.Holder.INSTANCE.loadAccount(this);
            if (account != null) accountId = account.username;
        }
        presenter.accountId = accountId;
        // This runs before the input widgets are looked up below, so nothing here may depend on
        // them already being assigned.
        presenter.requestCaptcha();
        CountryRepository countryRepo = new CountryRepository();
        countryRepo.fetchCountryList(presenter.getActivity(), new CountryDataCallback(presenter,presenter.getActivity(),CountryData.class));

        getActionBar().setTitle(getString(R.string.xn_bind_phone));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        TextView tips = findViewById(R.id.tips);
        tips.setText(getFormattedString(R.string.xn_binding_for, getString(R.string.xn_phone_middle), presenter.accountId));
        phoneInput = findViewById(R.id.phoneInput);
        captchaInput = findViewById(R.id.captchaCodeInput);
        smsCodeInput = findViewById(R.id.smsCodeInput);
        errorView = findViewById(R.id.errorView);
        final View bindBtn = findViewById(R.id.bindBtn);

        bindBtn.setOnClickListener(new BindClickListener());
        final InputWatcher watcher = new InputWatcher();
        phoneInput.editText.addTextChangedListener(watcher);
        phoneInput.setCc(presenter.getFormattedCountryCode());
        captchaInput.editText.addTextChangedListener(watcher);
        smsCodeInput.editText.addTextChangedListener(watcher);

        phoneInput.setCountryClickListener(new CountryPickListener(this));
        captchaInput.setCaptchaListener(new CaptchaInputListener(this));
        smsCodeInput.setSmsCodeListener(new SmsCodeListener(this));

        SharedPreferences pre = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        // A stored value of 0 means no captcha limit is pending; any positive start time makes the
        // presenter resume its countdown from that moment.
        long startTime =  pre.getLong("key_captcha_limit_bind", 0);
        if (startTime > 0 ) {
            presenter.startCountdown(startTime);
        }
        SharedPreferences pref = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        // This is the time onCodeSent writes, so the SMS button's countdown survives the activity
        // being recreated.
        long btnTime = pref.getLong("key_binding_phone_count", 0);

        smsCodeInput.restoreCountdown(btnTime);

        OverBoundNestedScrollView scrollView = findViewById(R.id.scrollView);
        scrollView.setUpOverScroll();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        final View placeHolder = findViewById(R.id.placeholder);
        ViewGroup.LayoutParams lp = placeHolder.getLayoutParams();
        // Recomputed on each resume so the bottom spacer always matches the current navigation bar
        // height.
        lp.height = getNavigationBarHeight();
        placeHolder.setLayoutParams(lp);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean isTouchOutside(View v, MotionEvent ev) {
        // Returns true only when the touch lands outside all three edit fields; a touch on any one
        // of them gives false.
        boolean status = !isTouchInside(phoneInput.getEdit(), ev);
        status = status && !isTouchInside(smsCodeInput.getEdit(), ev);
        status = status && !isTouchInside(captchaInput.getEdit(), ev);
        return status;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three conditions must hold; a cancelled pick or a missing intent leaves the current
        // country unchanged.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK && data != null) {
            presenter.countryCode = data.getStringExtra("key_cc");
            // The displayed code is refreshed before the English name is stored, so the field
            // shows the new country straight away.
            phoneInput.setCc(presenter.getFormattedCountryCode());
            presenter.countryName = data.getStringExtra("key_name_en");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Detaching the view and stopping both countdowns keeps later presenter or timer
            // callbacks from updating this destroyed activity.
            presenter.view = null;
            if (presenter.countdown != null) {
                presenter.countdown.stop();
            }
        }
        smsCodeInput.stopCountdown();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back is reported as an unfinished bind, with result 0 and 1 or 0 depending on whether
        // the stored account has an email; nothing is reported when no account is stored.
        AccountRes account = AccountManager.Holder.INSTANCE.loadAccount(this);
        if( account != null) {
            AthenaImpl.getInstance(this).bindEnd("phone",0,!TextUtils.isEmpty(account.email)? 1 : 0);
        }
    }
    public class BindClickListener extends ThrottledClickListener {
        @Override
        public void onThrottledClick(View v) {
            if (v.getId() == R.id.bindBtn) {
                presenter.bindPhone();
            }
        }
    }

    public class InputWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            // errorVit is true only when the captcha, the full phone and the SMS code all differ
            // from the values tagged when an error was shown. An untagged input reads as null, so
            // it counts as changed.
            boolean errorVit = !captchaInput.getText().equals(errorView.getTag(R.id.captchaInput));
            errorVit = errorVit && !getPhone().equals(errorView.getTag(R.id.phoneInput));
            errorVit = errorVit && !smsCodeInput.getText().equals(errorView.getTag(R.id.smsCodeInput));
            // the error stays shown while the rejected input is unchanged or the countdown runs
            errorView.setVisibility(!errorVit || (presenter.countdown != null && presenter.countdown.running) ? View.VISIBLE : View.GONE);
            updateGetCodeState(BindingPhoneActivity.this);
            // Bind needs a phone that passes isValidNumericCode and a trimmed SMS code of at least
            // 4 characters, so "123" keeps the button disabled and "1234" enables it.
            boolean enab = AccountUtils.isValidNumericCode(phoneInput.getText()) && smsCodeInput.getText().trim().length() >= 4;
            findViewById(R.id.bindBtn).setEnabled(enab);
        }
    }

    @Override
    public String getPhone() {
        // Joins the country code, a dash and the typed number. The same string is compared with
        // error tags, stored in the account and returned as the result.
        return presenter.getCountryCode() + "-" + phoneInput.getText();
    }

    @Override
    public String getVerificationCode() {
        return smsCodeInput.getText();
    }

    @Override
    public void showCaptcha(Bitmap bitmap) {
        captchaInput.setImageBitmap(bitmap);
    }

    @Override
    public void onCaptchaLimited() {
        captchaInput.setImageResource(R.drawable.xn_reduction);
    }

    @Override
    public String getCaptchaCode() {
        return captchaInput.getText();
    }

    @Override
    public void onCodeSent()  {
        String message = getString(R.string.xn_sent);
        showToast(message);
        // Stopping before starting restarts the SMS countdown from its beginning, even when one is
        // already running.
        smsCodeInput.stopCountdown();
        smsCodeInput.startCountdown();
        smsCodeInput.setGetCodeEnable(false);
        SharedPreferences pref = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // The send time stored here is what onCreate reads back to restore the countdown.
        editor.putLong("key_binding_phone_count", System.currentTimeMillis()).apply();
    }

    @Override
    public void onSuccess() {
        // Success is reported as result 1 before the account is updated and the screen closes.
        AthenaImpl.getInstance(this).bindEnd("phone",1,1);
        AccountRes account= AccountManager.Holder.INSTANCE.loadAccount(this);
        if (account != null) {
            // The stored account gets the country-code-prefixed phone; the caller receives the
            // same value in the "phone" extra.
            account.phone = getPhone();
            AccountManager.Holder.INSTANCE.saveAccount(this, account);
        }
        Intent ret = new Intent();
        ret.putExtra("phone",getPhone());
        setResult(Activity.RESULT_OK, ret);
        finish();
    }

    @Override
    public Context getContext() {
        return this;
    }

    public static void updateGetCodeState(BindingPhoneActivity activity) {
        final SmsCodeInput smsCodeInput = activity.smsCodeInput;
        // Either countdown blocks requesting a code. The SMS widget's own count covers a recently
        // sent code, and the presenter's countdown covers the captcha limit.
        if (smsCodeInput.counting || (activity.presenter.countdown != null && activity.presenter.countdown.running)) {
            smsCodeInput.setGetCodeEnable(false);
            return;
        }
        // Otherwise get-code needs a valid number and a captcha of at least 4 characters.
        smsCodeInput.setGetCodeEnable(AccountUtils.isValidNumericCode(activity.phoneInput.getText()) && activity.captchaInput.getText().length() >= 4);
    }

    @Override
    public void onCaptchaExpired() {
        errorView.setErrorText(getString(R.string.xn_captcha_error));

        errorView.setVisibility(View.VISIBLE);
        // Tagging the rejected captcha keeps the error visible through InputWatcher until the user
        // edits that field.
        errorView.setTag(R.id.captchaInput, captchaInput.getText());
    }

    @Override
    public void onBindRateLimited() {
        errorView.setErrorText(getString(R.string.xn_code_error));
        errorView.setVisibility(View.VISIBLE);
        // Same as for the captcha: the rejected SMS code is tagged so the error stays visible
        // until that code changes.
        errorView.setTag(R.id.smsCodeInput, smsCodeInput.getText());
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void onSessionExpired() {
        new PromptDialog.Builder(this, R.style.dialog_soft_input)
                .setTitle(getString(R.string.xn_cannot_bind))
                .setMessage(getFormattedString(R.string.xn_cannot_bind_note, getString(R.string.xn_phone_middle)))
                .setPositiveButton(getString(R.string.xn_got_it), null)
                .show();
    }

    @Override
    public void onAcquireCodeLimited() {
        new PromptDialog.Builder(this, R.style.dialog_soft_input)
                .setTitle(getString(R.string.xn_limit_day))
                .setMessage(getString(R.string.xn_frequent_operation_note))
                .setPositiveButton(getString(R.string.xn_confirm), null)
                .show();
    }

    @Override
    public void onAcquireCodeRetry() {
        new PromptDialog.Builder(this, R.style.dialog_soft_input)
                .setTitle(getString(R.string.xn_limit_month))
                .setMessage(getString(R.string.xn_frequent_operation_note))
                .setPositiveButton(getString(R.string.xn_confirm), null)
                .show();
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void updateCountdown(boolean running, long leftTime) {
        if (running) {
            // While running, the error view shows the remaining time formatted by formatDuration.
            errorView.setErrorText(getFormattedString(R.string.xn_frequent_count, AccountUtils.formatDuration(leftTime)));
            errorView.setVisibility(View.VISIBLE);
        } else {
            // When the countdown stops, the error view is hidden even if it was showing a
            // different message.
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCountryChanged() {
        phoneInput.setCc(presenter.getFormattedCountryCode());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // These four values are read back in onRestoreInstanceState, which runs after onCreate and
        // so overrides the state set up there.
        outState.putString("phone", phoneInput.getText());
        outState.putString("smsCode", smsCodeInput.getText());
        outState.putString("countryCode", presenter.getCountryCode());
        outState.putString("captchaCode", captchaInput.getText());
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("phone")) phoneInput.setText(savedInstanceState.getString("phone"));
        if (savedInstanceState.containsKey("smsCode")) smsCodeInput.setText(savedInstanceState.getString("smsCode"));
        if (savedInstanceState.containsKey("countryCode")) {
            // The presenter's country code is restored first, so the formatted code shown in the
            // field comes from the restored value.
            presenter.countryCode = savedInstanceState.getString("countryCode");
            phoneInput.setCc(presenter.getFormattedCountryCode());
        }
        if (savedInstanceState.containsKey("captchaCode")) captchaInput.setText(savedInstanceState.getString("captchaCode"));
    }

    @Subscribe
    public void onSmsCodeReceived(SmsCodeEvent event) {
        Log.d("com.palm.id.log", "onSmsCodeReceived BindingPhoneActivity");
        // A received code is filled in only while the SMS countdown runs, that is, after a code
        // was requested; the autofill is then reported.
        if (smsCodeInput != null && smsCodeInput.counting) {
            smsCodeInput.setText(event.code);
            AthenaImpl.getInstance(this).autoFill("BindingPhoneActivity");
        }
    }
}
