/*
 * Verifies a phone number with an image captcha and an SMS code before handing the result back to
 * the caller. onCreate links a VerifyPhonePresenter to the activity through its view field, loads
 * the country list and restores two countdowns saved in the "AccountPrefs" preferences, then asks
 * for the first captcha. One InputWatcher on all three edit texts recomputes error visibility and
 * button states after each edit, and ActionClickListener handles the two action views. ErrorView
 * tags record which input value caused the current error, and the presenter reports results back
 * through the VerifyPhoneView methods.
 */
package com.transsion.xuanniao.account.verify.view;

import app.account.store.AccountManager;
import account.util.AccountUtils;
import app.account.widget.ThrottledClickListener;
import app.account.api.CountryRepository;
import account.verify.listener.PhoneCaptchaInputListener;
import account.verify.listener.PhoneCountryPickListener;
import account.verify.listener.PhoneSmsInputListener;
import account.verify.presenter.VerifyPhoneCountryCallback;
import account.verify.presenter.VerifyPhoneView;
import account.verify.presenter.VerifyPhonePresenter;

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

/**
 * 用户必须经过短信验证，且已登录时手机号须和当前登录账号吻合；才能得到最终的 verification Ticket；
 * Ticket 会回传给调用方；
 */
public class VerifyPhoneActivity extends BaseActivity implements VerifyPhoneView {

  /**
   * Matched in onActivityResult to accept a picked country; 1001 is also the result code returned
   * when the not-exist suffix is tapped.
   */
  public int requestCode = 1001;
  public PhoneInput phoneInput;
  public CaptchaCodeInput captchaInput;
  public SmsCodeInput smsCodeInput;
  public VerifyPhonePresenter presenter;
  public ErrorView errorView;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.xn_activity_verify_phone);
    AthenaImpl.getInstance(this).resetByPhoneShow();
    presenter = new VerifyPhonePresenter();
    // The presenter calls back into the activity through this field; onDestroy clears it again.
    presenter.view = this;
    errorView = findViewById(R.id.errorView);
    new CountryRepository().fetchCountryList(presenter.getActivity(),
      new VerifyPhoneCountryCallback(presenter, presenter.getActivity(), CountryData.class));
    getActionBar().setTitle(getString(R.string.xn_forget_pwd_title));
    getActionBar().setDisplayHomeAsUpEnabled(true);

    ActionClickListener listener = new ActionClickListener();
    findViewById(R.id.notExistSuffix).setOnClickListener(listener);
    findViewById(R.id.next).setOnClickListener(listener);

    OverBoundNestedScrollView scrollView = findViewById(R.id.scrollView);
    scrollView.setUpOverScroll();

    phoneInput = findViewById(R.id.phoneInput);
    captchaInput = findViewById(R.id.captchaCodeInput);
    smsCodeInput = findViewById(R.id.smsCodeInput);
    phoneInput.setCountryClickListener(new PhoneCountryPickListener(this));
    captchaInput.setCaptchaListener(new PhoneCaptchaInputListener(this));
    smsCodeInput.setSmsCodeListener(new PhoneSmsInputListener(this));

    InputWatcher watcher = new InputWatcher();
    captchaInput.editText.addTextChangedListener(watcher);
    phoneInput.setCc(presenter.getFormattedCountryCode());
    phoneInput.editText.addTextChangedListener(watcher);
    smsCodeInput.editText.addTextChangedListener(watcher);

    SharedPreferences preferences = getApplicationContext()
      .getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
    // Holds the end time of a captcha limit; the default 0 means no limit, so no countdown is
    // started.
    long limitEndTime = preferences.getLong("key_captcha_limit_reset_pwd", 0);
    if (limitEndTime > 0) {
      presenter.startCountdown(limitEndTime);
    }

    SharedPreferences preferences2 = getApplicationContext()
      .getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
    long lastTime = preferences2.getLong("key_verify_phone", 0);
    // Uses the send time stored by onCodeSent; it reads 0 if no code was ever sent.
    smsCodeInput.restoreCountdown(lastTime);

    // Runs last, after the listeners and watchers are attached.
    presenter.requestCaptcha();
  }

  @Override public void onStart() {
    super.onStart();
    // Paired with the unregister in onStop, so SMS code events arrive only while the activity is
    // started.
    EventBus.getDefault().register(this);
  }

  @Override public void onResume() {
    super.onResume();
    View placeholder = findViewById(R.id.placeholder);
    ViewGroup.LayoutParams lp = placeholder.getLayoutParams();
    // Sizes the placeholder to the navigation bar height, recomputed on each resume.
    lp.height = getNavigationBarHeight();
    placeholder.setLayoutParams(lp);
  }

  @Override public void onStop() {
    super.onStop();
    EventBus.getDefault().unregister(this);
  }

  @Override public boolean isTouchOutside(View v, MotionEvent event) {
    // Returns true unless the touch lands inside one of the three edit fields.
    return !(isTouchInside(phoneInput.getEdit(), event)
      || isTouchInside(captchaInput.getEdit(), event)
      || isTouchInside(smsCodeInput.getEdit(), event));
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Data is read only for this request code with RESULT_OK; countryCode is set before setCc
    // because getFormattedCountryCode is read right after.
    if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
      presenter.countryCode = data.getStringExtra("key_cc");
      phoneInput.setCc(presenter.getFormattedCountryCode());
      presenter.countryName = data.getStringExtra("key_name_en");
    }
  }

  @Override public void onDestroy() {
    super.onDestroy();

    if (presenter != null) {
      // Stops the presenter countdown and detaches the view before the activity is gone.
      if (presenter.countdownTimer != null) {
        presenter.countdownTimer.stop();
      }
      presenter.view = null;
    }
    smsCodeInput.stopCountdown();
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
    }
    // The superclass result is still returned after finish is called for the home item.
    return super.onOptionsItemSelected(item);
  }

  @Override public void showCaptcha(Bitmap bitmap) {
    captchaInput.setImageBitmap(bitmap);
  }

  @Override public void refreshCaptcha() {
    captchaInput.setImageResource(R.drawable.xn_reduction);
  }

  @Override public String getCaptchaCode() {
    return captchaInput.getText().trim();
  }

  @Override public String getPhoneNumber() {
    return phoneInput.getText().trim();
  }

  @Override public void onCodeSent() {
    showToast(getString(R.string.xn_sent));
    // Stopping before starting makes a resend restart the countdown from the beginning.
    smsCodeInput.setGetCodeEnable(false);
    smsCodeInput.stopCountdown();
    smsCodeInput.startCountdown();

    SharedPreferences preferences = getApplicationContext()
      .getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
    long lastTime = System.currentTimeMillis();
    // Saves the send time so onCreate can restore the SMS countdown through restoreCountdown.
    preferences.edit().putLong("key_verify_phone", lastTime).apply();
  }

  @Override public void onInvalidCaptcha() {
    errorView.setErrorText(getString(R.string.xn_captcha_error));
    errorView.setVisibility(View.VISIBLE);
    // The tag stores the rejected captcha so InputWatcher keeps the error shown while that same
    // text stays in the field.
    errorView.setTag(R.id.captchaInput, getCaptchaCode());
  }

  @Override public void onVerifyCodeInvalid() {
    errorView.setErrorText(getString(R.string.xn_code_error));
    errorView.setVisibility(View.VISIBLE);
    // Tags the rejected SMS code, read back by matchesTag in InputWatcher.
    errorView.setTag(R.id.smsCodeInput, getVerificationCode());
  }

  @Override public void setSendEnabled(boolean sendEnabled) {
    // INVISIBLE, unlike GONE, keeps the space of the two views in the layout.
    if (sendEnabled) {
      findViewById(R.id.notExistPrefix).setVisibility(View.VISIBLE);
      findViewById(R.id.notExistSuffix).setVisibility(View.VISIBLE);
    } else {
      findViewById(R.id.notExistPrefix).setVisibility(View.INVISIBLE);
      findViewById(R.id.notExistSuffix).setVisibility(View.INVISIBLE);
    }
  }

  @Override public void showPasswordExists() {
    errorView.setErrorText(getString(R.string.xn_not_exist));
    errorView.setVisibility(View.VISIBLE);
    // Shares the accountInput tag key with showPhoneNotExistError, so either error stays shown
    // while the phone number is unchanged.
    errorView.setTag(R.id.accountInput, getPhoneNumber());
  }

  @Override public String getVerificationCode() {
    return smsCodeInput.getText();
  }

  @Override public void onVerifySuccess() {
    Intent intent = new Intent();
    // Builds the country code, a hyphen and the trimmed number, the same format
    // ActionClickListener compares with the stored account phone.
    intent.putExtra("phone", presenter.getCountryCode() + "-" + getPhoneNumber());
    intent.putExtra("verification_code", smsCodeInput.getText());
    intent.putExtra("ticket", presenter.ticket);
    setResult(RESULT_OK, intent);
    finish();
  }

  @Override public Context getContext() {
    return this;
  }

  @SuppressLint("StringFormatInvalid")
  @Override public void updateCountdown(boolean disable, long duration) {
    // While the limit is active the message includes the remaining duration; otherwise the text is
    // cleared and the view removed from layout.
    if (disable) {
      errorView.setErrorText(getFormattedString(R.string.xn_frequent_count,
        AccountUtils.formatDuration(duration)));
      errorView.setVisibility(View.VISIBLE);
    } else {
      errorView.setErrorText("");
      errorView.setVisibility(View.GONE);
    }
  }

  @Override public void onCountryChanged() {
    phoneInput.setCc(presenter.getFormattedCountryCode());
  }

  /**
   * Shows a frequent-operation prompt with the xn_limit_month message and a confirm button passed
   * a null listener.
   */
  @Override public void onAccountNotFound() {
    new PromptDialog.Builder(this, R.style.dialog_soft_input)
      .setTitle(getString(R.string.xn_frequent_operation))
      .setMessage(getString(R.string.xn_limit_month))
      .setPositiveButton(getString(R.string.xn_confirm), null)
      .show();
  }

  /**
   * Same prompt as onAccountNotFound but with the xn_limit_day message.
   */
  @Override public void onAccountExists() {
    new PromptDialog.Builder(this, R.style.dialog_soft_input)
      .setTitle(getString(R.string.xn_frequent_operation))
      .setMessage(getString(R.string.xn_limit_day))
      .setPositiveButton(getString(R.string.xn_confirm), null)
      .show();
  }

  @Override public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    // Phone and captcha are stored trimmed, the SMS code as typed; onRestoreInstanceState reads
    // back the same three keys.
    outState.putString("phone", getPhoneNumber());
    outState.putString("imageCaptcha", getCaptchaCode());
    outState.putString("verification", smsCodeInput.getText());
  }

  @Override public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    phoneInput.setText(savedInstanceState.getString("phone"));
    captchaInput.setText(savedInstanceState.getString("imageCaptcha"));
    smsCodeInput.setText(savedInstanceState.getString("verification"));
  }

  @Subscribe public void onSmsCodeReceived(SmsCodeEvent event) {
    Log.d("com.palm.id.log", "onSmsCodeReceived VerifyPhoneActivity");
    // Fills the code only while the SMS countdown runs, i.e. after a code was requested on this
    // screen.
    if (smsCodeInput != null && smsCodeInput.counting) {
      smsCodeInput.setText(event.code);
      AthenaImpl.getInstance(this).autoFill("VerifyPhoneActivity");
    }
  }

  public static void updateGetCodeEnable(VerifyPhoneActivity activity) {
    // Enabled only when no countdown runs, the phone passes isValidNumericCode and the captcha has
    // at least 4 characters; a 3-character captcha such as "ab3" keeps it disabled.
    activity.smsCodeInput.setGetCodeEnable(!activity.smsCodeInput.counting &&
      AccountUtils.isValidNumericCode(activity.getPhoneNumber())
        && activity.getCaptchaCode().length() >= 4);
  }

  public static boolean matchesTag(VerifyPhoneActivity activity, int tag, String value) {
    // Returns false when no tag was set for the key, because equals on a null argument is false.
    return value.equals(activity.errorView.getTag(tag));
  }

  public static void showPhoneNotExistError(VerifyPhoneActivity activity) {
    activity.errorView.setErrorText(activity.getString(R.string.xn_phone_not_exist));
    activity.errorView.setVisibility(View.VISIBLE);
    // Uses the accountInput tag so the error clears as soon as the phone number is edited.
    activity.errorView.setTag(R.id.accountInput, activity.getPhoneNumber());
  }

  public class InputWatcher implements TextWatcher {

    public final VerifyPhoneActivity activity;

    public InputWatcher() {
      activity = VerifyPhoneActivity.this;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      // The error stays visible while any field still holds the value that caused it, or while the
      // presenter countdown is running.
      boolean visibility = matchesTag(activity, R.id.captchaInput, getCaptchaCode())
        || matchesTag(activity, R.id.accountInput, getPhoneNumber())
        || matchesTag(activity, R.id.smsCodeInput, smsCodeInput.getText())
        || (presenter.countdownTimer != null && presenter.countdownTimer.running);
      errorView.setVisibility(visibility ? View.VISIBLE : View.GONE);
      updateGetCodeEnable(activity);
      // Next needs 6 to 15 digits in the phone field ("12345" fails), at least 4 captcha
      // characters and at least 4 SMS characters.
      findViewById(R.id.next).setEnabled(
        activity.getPhoneNumber().matches("^[0-9]{6,15}$")
          && activity.getCaptchaCode().length() >= 4
          && smsCodeInput.getText().length() >= 4);
    }
  }

  public class ActionClickListener extends ThrottledClickListener {

    public final VerifyPhoneActivity activity;

    public ActionClickListener() {
      activity = VerifyPhoneActivity.this;
    }

    @Override public void onThrottledClick(View v) {
      if (v.getId() == R.id.notExistSuffix) {
        // Returns result code 1001 with no data Intent.
        setResult(1001);
        activity.finish();
      } else if (v.getId() == R.id.next) {
        AthenaImpl.getInstance(activity).resetByPhoneNextCl();
        // Only for a logged-in user must the number match the stored account phone; otherwise
        // verification goes straight ahead.
        if (activity.getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE)
          .getBoolean("is_logged_in", false)) {
          AccountRes accountRes = AccountManager.Holder.INSTANCE
            .loadAccount(activity);
          String phoneNumber = presenter.getCountryCode() + "-" + activity.getPhoneNumber();
          // TextUtils.equals treats a null stored phone as a mismatch, so the error is shown and
          // verifyCode is skipped.
          if (!TextUtils.equals(phoneNumber, accountRes.phone)) {
            showPhoneNotExistError(activity);
            return;
          }
        }
        presenter.verifyCode();
      }
    }
  }
}
