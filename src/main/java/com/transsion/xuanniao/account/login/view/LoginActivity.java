/*
 * Drives the account login screen, which offers password or SMS code sign-in, third-party sign-in
 * through a browser page, and sign-in on behalf of another app's auth request. onCreate reads
 * theme settings into LoginUiConfig, creates and attaches a LoginPresenter, and either finishes at
 * once when the stored state already says logged in or builds the views in initViews. The
 * presenter calls back through the LoginView methods, which update the inputs, error views and
 * dialogs. Every text edit reruns refreshErrorViews, updateGetCodeState and updateSubmitState, so
 * the buttons and error lines always follow the current input. On success, finishLoginSuccess
 * either returns a result bundle to the auth request or opens the user centre, and then finishes.
 */
package com.transsion.xuanniao.account.login.view;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hoffnung.tpms_sdk.TPMSDelegator;
import com.transsion.athenacust.AthenaCust;
import com.transsion.effectengine.bounceeffect.OverScrollDecorHelper;
import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.palmsdk.PalmID;
import com.transsion.palmsdk.auth.PalmAuthManager;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.widget.AccountInput;
import com.transsion.xuanniao.account.comm.widget.CaptchaCodeInput;
import com.transsion.xuanniao.account.comm.widget.ErrorView;
import com.transsion.xuanniao.account.comm.widget.PasswordInput;
import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.account.help.view.PrivacyCenterActivity;
import com.transsion.xuanniao.account.help.view.WebViewActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;
import com.transsion.xuanniao.account.model.data.Config;
import com.transsion.xuanniao.account.model.data.ConfigReq;
import com.transsion.xuanniao.account.model.data.CountryData;
import com.transsion.xuanniao.account.model.data.LoginRes;
import com.transsion.xuanniao.account.model.data.LoginThird;
import com.transsion.xuanniao.account.model.data.PolicyRes;
import com.transsion.xuanniao.account.model.data.SmsCodeEvent;
import com.transsion.xuanniao.account.pwd.view.SelectResetMethodActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import tech.palm.lib.athena.AthenaImpl;
import tech.palm.lib.net.UrlHost;

import app.auth.request.RequestSender;
import app.account.store.AccountManager;
import app.account.ui.BitmapSaveTask;
import app.account.ui.BrandUtils;
import app.account.ui.SaveCallback;
import account.util.AccountUtils;
import app.account.widget.ColoredLinkMovementMethod;
import app.account.widget.ThrottledClickListener;
import app.account.widget.ThrottledClickSpan;
import app.account.sdk.core.bootstrap.ActionConstants;
import app.account.sdk.core.bootstrap.AppBootstrap;
import app.data.repository.ConfigRepository;
import app.account.api.CountryRepository;
import app.login.listener.AccountInputListener;
import app.login.listener.AgreementCheckListener;
import app.login.listener.CaptchaRefreshListener;
import app.login.listener.ClickActionListener;
import app.login.listener.CountrySelectClickListener;
import app.login.listener.DeleteAccountClickListener;
import app.login.listener.DeveloperPolicyClickListener;
import app.login.listener.DialogClickListener;
import app.login.listener.ExtPrivacyPolicyClickListener;
import app.login.listener.ExtUserAgreementClickListener;
import app.login.listener.LaterClickListener;
import app.login.listener.LoginCheckListener;
import app.login.listener.PrivacyCenterClickListener;
import app.login.listener.PrivacyPolicyClickListener;
import app.login.listener.ReloginClickListener;
import app.login.listener.SmsCodeListener;
import app.login.listener.SmsInputListener;
import app.login.listener.SyncSettingCallback;
import app.login.listener.ThirdPartyCancelListener;
import app.login.listener.ThirdPartyOpenListener;
import app.login.listener.UserAgreementClickListener;
import app.login.presenter.CloudConfigCallback;
import app.login.presenter.LoginDataCallback;
import app.login.presenter.LoginPresenter;
import app.login.presenter.LoginView;
import app.account.session.AppConfig;

/**
 * Serves as the LoginView of a LoginPresenter that it creates itself. Presenter callbacks such as
 * showCaptcha, refreshView and onLoginSuccess read or change the input widgets, so most of them
 * expect initViews to have run first.
 */
public class LoginActivity extends BaseActivity implements LoginView {

    public static int lastInputLength = 0;
    /**
     * Request codes passed to startActivityForResult. onActivityResult matches on these and on the
     * literal codes 9001 and 60001, so each value must stay distinct from all the others.
     */
    public int countryRequestCode = 1101;
    public int loginAgainRequestCode = 1102;
    public int resetPwdRequestCode = 1103;
    public int finishRequestCode = 1104;
    public int relogRequestCode = 1105;
    /**
     * Set true by initViews and false by finishLoginSuccess. onResume, onSaveInstanceState and
     * onRestoreInstanceState return early while it is false, because the input widget fields are
     * still null or the screen is finishing.
     */
    public boolean uiReady = false;
    /**
     * Built from theme attributes in onCreate before super.onCreate runs. A resource id of 0 in it
     * means "not configured", and the code then falls back to the default behaviour.
     */
    public LoginUiConfig uiConfig;
    public Button loginButton;
    public Button switchModeButton;
    public TextView forgotPwdView;
    public AccountInput accountInput;
    public PasswordInput passwordInput;
    public CaptchaCodeInput captchaInput;
    public SmsCodeInput smsCodeInput;
    public ScrollView scrollView;
    public LoginPresenter presenter;
    public TextView pwdHelpTips;
    public TextView codeHelpTips;
    public ErrorView loginByPwdError;
    public ErrorView loginByCodeError;
    /**
     * Ensure that setHelpLink runs at most once per help view. refreshErrorViews also uses them to
     * decide whether the help tips stay visible in the current mode.
     */
    public boolean pwdHelpShown = false;
    public boolean codeHelpShown = false;
    /**
     * Sign-in request from another app, looked up by id in onCreate. When it is non-null,
     * initViews shows the authorize layout, isOnlyPhoneNum and third-party visibility read their
     * settings from it, and finishLoginSuccess returns the result to it and then clears it.
     */
    public PalmAuthRequest authRequest;
    /**
     * Set in onStop when the account suggestion popup was showing and had to be hidden. onResume
     * reads it to show the popup once more.
     */
    public boolean reshowAccountPopup = false;
    public ViewGroup privacyLayout;
    public ViewGroup privacyLayout2;
    public ViewPropertyAnimator floatAnimator;
    public int windowHeight;
    public int privacyLayoutHeight;
    public int floatTransY;

    /**
     * A single listener instance, so that initViews can remove it before adding it again and never
     * registers it twice when the views are rebuilt.
     */
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener =
            new KeyboardVisibilityListener(this);
    public CheckBox agreementCheck;
    public CheckBox agreementCheck2;
    // 7: Line, 8: VK
    public int otherLoginType = LoginThird.LINE_TYPE;
    public AlertDialog promptDialog;
    /**
     * Kept between openThirdPartyAuth and the browser's callback in handleAuthIntent. Both are
     * saved in the instance state so they survive recreation of the activity while the browser is
     * in front.
     */
    public int thirdType;
    public String thirdToken;

    /**
     * Returns whether the agreement box is ticked, and shows the "read the agreement" toast when
     * it is not. Every login button in ViewClickListener checks this before it starts a login.
     */
    public static boolean isAgreementChecked(LoginActivity activity) {
        boolean result;
        if (!activity.agreementCheck.isChecked()) {
            activity.showToast(activity.getString(R.string.xn_read_agreement));
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Asks the user to confirm before switching to an external platform. The type picks the
     * platform name string, and that name fills both the dialog message and the confirm and cancel
     * listeners.
     */
    public static void showThirdPartyLoginDialog(LoginActivity activity, int type) {
        int resId = 0;
        switch (type) {
            case LoginThird.FACEBOOK_TYPE:
                resId = R.string.xn_facebook;
                break;
            case LoginThird.GOOGLE_TYPE:
                resId = R.string.xn_google;
                break;
            case LoginThird.LINE_TYPE:
                resId = R.string.xn_line_app;
                break;
            case LoginThird.VK_TYPE:
                resId = R.string.xn_vk_app;
                break;
        }
        // The same name is passed to both listeners, and ThirdPartyOpenListener also gets the
        // type, so it knows which third-party flow to start.
        String loginPlatform = activity.getString(resId);
        new PromptDialog.Builder(activity, R.style.dialog_soft_input)
                .setTitle(activity.getString(R.string.xn_login_note))
                .setMessage(BrandUtils.replaceBrandName(activity.getFormattedString(R.string.xn_need_open,
                        activity.getString(resId))))
                .setPositiveButton(activity.getString(R.string.xn_confirm),
                        new ThirdPartyOpenListener(activity, loginPlatform, type))
                .setNegativeButton(activity.getString(R.string.xn_cancel),
                        new ThirdPartyCancelListener(activity, loginPlatform)).show();
    }

    /**
     * Runs the start-up steps in a fixed order: UI config, base class set-up, presenter wiring, an
     * optional cloud config fetch, lookup of the auth request, an analytics entry event, and then
     * either an early finish for a logged-in user or building the screen.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        try {
            int[] attrs = new int[] {
                    R.attr.actionbar_show_back, R.attr.actionbar_show_faq,
                    R.attr.actionbar_title_res, R.attr.loading_res,
                    R.attr.show_dialog_style, R.attr.ext_agreement_res,
                    R.attr.ext_agreement_url, R.attr.ext_privacy_res, R.attr.ext_privacy_url,
                    R.attr.ext_developer_res, R.attr.ext_developer_url
            };
            // obtainStyledAttributes expects the attribute array in ascending order. The values
            // are then read back through the LoginUI styleable index constants.
            Arrays.sort(attrs);
            TypedArray typedArray = obtainStyledAttributes(R.style.XNLoginUI, attrs);
            uiConfig = new LoginUiConfig(
                    typedArray.getBoolean(R.styleable.LoginUI_actionbar_show_back, true),
                    typedArray.getBoolean(R.styleable.LoginUI_actionbar_show_faq, true),
                    typedArray.getResourceId(R.styleable.LoginUI_actionbar_title_res, 0),
                    typedArray.getResourceId(R.styleable.LoginUI_loading_res, 0),
                    typedArray.getBoolean(R.styleable.LoginUI_show_dialog_style, false),
                    typedArray.getResourceId(R.styleable.LoginUI_ext_agreement_res, 0),
                    typedArray.getResourceId(R.styleable.LoginUI_ext_agreement_url, 0),
                    typedArray.getResourceId(R.styleable.LoginUI_ext_privacy_res, 0),
                    typedArray.getResourceId(R.styleable.LoginUI_ext_privacy_url, 0),
                    typedArray.getResourceId(R.styleable.LoginUI_ext_developer_res, 0),
                    typedArray.getResourceId(R.styleable.LoginUI_ext_developer_url, 0));
            typedArray.recycle();
        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
            // Any failure while reading the theme falls back to the defaults: back button and FAQ
            // shown, no custom title or loading layout, no dialog style, and no external policy
            // texts.
            uiConfig = new LoginUiConfig(true, true, 0, 0, false, 0, 0, 0, 0, 0, 0);
        }

        // uiConfig is already set at this point, so any showLoading call made during the base
        // class set-up can read loadingRes.
        super.onCreate(savedInstanceState);

        presenter = new LoginPresenter();
        presenter.view = this;
        // Decides what finishLoginSuccess does: when true it returns RESULT_OK (and the auth
        // request result), otherwise it opens the user centre.
        presenter.finishWithResult = getBooleanIntentExtra("isFinish");

        SharedPreferences prefs =
                getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        // A saved timeout flag; when true, initViews shows the "log in again" dialog and the note
        // text uses the re-login wording.
        presenter.loginTimedOut = prefs.getBoolean("is_login_time_out", false);

        // 拉取cloud_config信息
        if (CloudConfigRes.needRefresh(this) && presenter.isViewAttached()) {
            // The cloud config request is sent only when a network is active. On API 23 and above
            // that means a network with Wi-Fi, cellular, VPN or Ethernet transport; below it, a
            // connected NetworkInfo. Any exception leaves netState false, so the request is
            // skipped.
            boolean netState = false;
            Context activity = presenter.getActivity();
            if (activity != null) {
                ConnectivityManager cm = (ConnectivityManager) activity.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                if (cm != null) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Network nt = cm.getActiveNetwork();
                            if (nt != null) {
                                NetworkCapabilities nc = cm.getNetworkCapabilities(nt);
                                if (nc != null) {
                                    netState = nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                            || nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                            || nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                                            || nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                                }
                            }
                        } else {
                            NetworkInfo nwInfo = cm.getActiveNetworkInfo();
                            netState = nwInfo != null && nwInfo.isConnected();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The repository is created lazily on the presenter. The response goes to
            // CloudConfigCallback, which is bound to the presenter and this activity.
            if (netState) {
                if (presenter.configRepository == null) {
                    presenter.configRepository = new ConfigRepository();
                }
                LoginActivity loginActivity = presenter.getActivity();
                CloudConfigCallback callback =
                        new CloudConfigCallback(presenter, presenter.getActivity(), CloudConfigRes.class);
                ConfigReq req = ConfigReq.generateReq(loginActivity);
                new RequestSender(loginActivity).sendPost("/app/cloud/config", req, callback);
            }
        }

        // The request id comes from the intent first. The saved instance state is used only when
        // the intent has none, which covers recreation after onSaveInstanceState stored it.
        String authRequestId = getIntent().getStringExtra("auth_request");
        if (savedInstanceState != null && TextUtils.isEmpty(authRequestId)) {
            authRequestId = savedInstanceState.getString("auth_request", null);
        }
        // The lookup uses whatever id was found, including null when neither source had one.
        authRequest = PalmAuthManager.getInstance(this).getAuthRequest(authRequestId);

        presenter.isTestMode();
        AthenaImpl.getInstance(this)
                .palmIdEnter(getSource(), AccountUtils.getLoginStatus(this),
                        AccountUtils.getCloudSyncStatusJson(this));

        // A user already marked as logged in skips building the views, so uiReady stays false and
        // the lifecycle methods that touch widgets skip their work.
        if (prefs.getBoolean("is_logged_in", false)) {
            finishLoginSuccess();
            return;
        }

        // The views must exist before handleAuthIntent runs, because a browser callback can start
        // a third-party login at once.
        initViews();
        handleAuthIntent(getIntent());
    }

    /**
     * Counts a touch as outside only when it misses every listed view: both agreement boxes, each
     * input's edit field and both privacy layouts. An input that is still null is simply skipped.
     */
    @Override public boolean isTouchOutside(View decorView, MotionEvent event) {
        return !isTouchInside(agreementCheck, event) && !isTouchInside(agreementCheck2,
                event) && (captchaInput == null || !isTouchInside(captchaInput.getEdit(), event))
                && (accountInput == null || !isTouchInside(accountInput.getEdit(), event)) && (
                passwordInput == null || !isTouchInside(passwordInput.getEdit(),
                        event)) && (smsCodeInput == null || !isTouchInside(smsCodeInput.getEdit(),
                event)) && !isTouchInside(privacyLayout, event) && !isTouchInside(privacyLayout2,
                event);
    }

    @Override public void onStart() {
        super.onStart();

        // Registered here and unregistered in onStop, so SMS code events reach onSmsCodeReceived
        // only while the activity is started.
        EventBus.getDefault().register(this);
    }

    @Override public void onResume() {
        // Before initViews has run, or once finishLoginSuccess has cleared the flag, only the base
        // class resume runs.
        if (!uiReady) {
            super.onResume();
            return;
        }

        SharedPreferences prefs =
                getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        // Catches a login that completed in another screen while this one was paused.
        if (prefs.getBoolean("is_logged_in", false)) {
            finishLoginSuccess();
        }

        // show the account popup again if it was hidden in onStop
        if (accountInput != null && accountInput.getEdit().hasFocus()
                && accountInput.getType() == 2 && reshowAccountPopup) {
            reshowAccountPopup = false;
            accountInput.showPopup();
        }

        super.onResume();
    }

    /**
     * Dispatches results by request code. The country picker result updates the presenter and is
     * stored in prefs. Re-login finishes with success. The finish code just closes this screen.
     * Relog rebuilds the views. Password reset prefills the account. 60001 refreshes the note
     * title, and 9001 is ignored.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == countryRequestCode) {
            if (resultCode == RESULT_OK) {
                // The country name is resolved only once the presenter has loaded the country
                // list; otherwise presenter.countryName keeps its previous value.
                presenter.countryCode = data.getStringExtra("key_cc");
                if (presenter.countryData != null) {
                    presenter.countryName = CountryData.getEnName(this,
                            data.getStringExtra("key_name"),
                            presenter.countryData.countries);
                }
                AthenaImpl.getInstance(this).selectMccCl(presenter.getCountryCode());
                accountInput.setCc(presenter.getDialCode());

                SharedPreferences prefs =
                        getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
                // Persisted so the chosen country is still there the next time this screen opens.
                prefs.edit().putString("country_code", presenter.getCountryCode()).putString("country_name",
                        presenter.countryName).apply();
            }
        } else if (requestCode == 9001) {
            // nothing to handle for this request code
        } else if (requestCode == loginAgainRequestCode) {
            // Runs for any result code, so coming back from the "logged in successfully" screen
            // always completes the login.
            finishLoginSuccess();
        } else if (requestCode == finishRequestCode) {
            finish();
        } else if (requestCode == relogRequestCode) {
            // Rebuilds the whole layout. initViews removes and re-adds the layout listener, so
            // this does not stack listeners.
            initViews();
        } else if (resetPwdRequestCode == requestCode) {
            if (resultCode == RESULT_OK) {
                showToast(getString(R.string.xn_find_pwd_success));
                if (data != null) {
                    String phone = data.getStringExtra("phone");
                    String email = data.getStringExtra("email");
                    // When the result holds both a phone and an email, the email wins because it
                    // is set last.
                    if (!TextUtils.isEmpty(phone)) {
                        accountInput.setText(phone);
                    }
                    if (!TextUtils.isEmpty(email)) {
                        accountInput.setText(email);
                    }
                }
            }
        } else if (requestCode == 60001) {
            if (resultCode == RESULT_OK) {
                refreshNoteTitle();
            }
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The action bar back arrow cancels any pending auth request and closes the screen.
            cancelAuth(true);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops the presenter's countdowns and the SMS input's countdown. It also clears the
     * presenter's view reference, so the presenter no longer holds this destroyed activity.
     */
    @Override public void onDestroy() {
        super.onDestroy();

        if (presenter != null) {
            presenter.cancelCountdowns();
            presenter.view = null;
        }
        if (smsCodeInput != null) {
            smsCodeInput.stopCountdown();
        }
    }

    @Override public Context getContext() {
        return this;
    }

    /**
     * Shows the captcha input only when cc is empty, and otherwise hides it, even though the image
     * is set in both cases. The button states are refreshed afterwards because both of them depend
     * on whether the captcha is visible.
     */
    @Override public void showCaptcha(String cc, Bitmap image) {
        captchaInput.setImageBitmap(image);
        if (TextUtils.isEmpty(cc)) {
            captchaInput.setVisibility(View.VISIBLE);
        } else {
            captchaInput.setVisibility(View.GONE);
        }
        // The captcha-shown analytics event is logged only when the presenter has the captcha
        // limit flag set.
        if (presenter.captchaLimited) {
            AthenaImpl.getInstance(this).picVerifyShow();
        }

        updateGetCodeState();
        updateSubmitState();
    }

    @Override public void onCaptchaFailed() {
        captchaInput.setImageResource(R.drawable.xn_reduction);
    }

    @Override public String getAccount() {
        return accountInput.getText();
    }

    @Override public String getCaptchaCode() {
        return captchaInput.getText();
    }

    @Override public String getSmsCode() {
        return smsCodeInput.getText();
    }

    @Override public int getType() {
        return accountInput.getType();
    }

    /**
     * Restarts the countdown from zero by stopping any running one first, and disables "get code"
     * until it ends.
     */
    @Override public void onSmsCodeSent() {
        showToast(getString(R.string.xn_sent));

        smsCodeInput.stopCountdown();
        smsCodeInput.startCountdown();
        smsCodeInput.setGetCodeEnable(false);
        // The send time is saved so that initViews can pass it to restoreCountdown, and a
        // recreated screen goes on counting from where it was.
        getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE)
                .edit()
                .putLong("key_login_count", System.currentTimeMillis())
                .apply();
    }

    @Override public String getPassword() {
        return passwordInput.getText();
    }

    /**
     * Stores the account config, chooses the next screen, broadcasts the login, clears the timeout
     * flag, reports the policy versions to analytics and asks the TPMS delegator to sync settings.
     */
    @Override public void onLoginSuccess(String source, LoginRes loginRes) {

        AccountRes accountRes = AccountManager.Holder.INSTANCE.loadAccount(presenter.getActivity());

        String nickName = accountRes != null ? accountRes.nickname : "";
        if (TextUtils.isEmpty(nickName)) {
            accountRes = AccountManager.Holder.INSTANCE.loadAccount(presenter.getActivity());
        } else {
            accountRes = AccountManager.Holder.INSTANCE.loadAccount(presenter.getActivity());
        }

        AccountManager manager = AccountManager.Holder.INSTANCE;
        manager.ensureStore(this);
        manager.loadConfig();

        presenter.isTestMode();
        // When the response lists linked third-party accounts, a confirmation screen opens first.
        // Its result comes back as loginAgainRequestCode, and onActivityResult then calls
        // finishLoginSuccess.
        if (loginRes.loginedThird != null && loginRes.loginedThird.size() > 0) {
            startActivityForResult(new Intent(this, LoginSuccessfullyActivity.class).putExtra("loginRes", loginRes), loginAgainRequestCode);
        } else {
            finishLoginSuccess();
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean("notify", true);
        bundle.putBoolean("is_login", true);
        // notify=true together with is_login=true tells listeners of this action that a login
        // happened. onAccountLoaded sends the same action with notify=false.
        AppBootstrap.sendBroadcast(this, ActionConstants.getAction(), bundle);

        Context global = getApplicationContext();
        SharedPreferences accountPrefs = global.getSharedPreferences("AccountPrefs",
                Context.MODE_PRIVATE);
        // Clears the timeout flag, so the next launch does not show the "log in again" dialog.
        SharedPreferences.Editor sp = accountPrefs.edit().putBoolean("is_login_time_out", false);

        // Records brand agreement only when BrandUtils reports the client id as missing.
        if (BrandUtils.clientIdMissing) {
            sp.putBoolean("have_agree_brand", true);
        }
        sp.apply();

        // Adds the account id to the analytics headers before the login event below is sent.
        AthenaImpl.getInstance(this).addHeadAccountId(loginRes.account.xuanniaoId);

        // Versions of the external policies are read from the package-named prefs and default to
        // an empty string. The built-in policy versions fall back to the string resources.
        SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        String privacyVersionExt =
                prefs.getString("ext_privacy_policy_version", "");
        String userAgreementExt =
                prefs.getString("ext_user_agreement_version", "");
        String developerPolicyExt =
                prefs.getString("ext_developer_policy_version", "");

        AthenaImpl.getInstance(this)
                .loginSuccess(accountPrefs.getString("privacy_version",
                        global.getString(R.string.xn_privacy_version)),
                        accountPrefs.getString("user_agreement_version",
                                global.getString(R.string.xn_user_agreement_version)),
                        privacyVersionExt, userAgreementExt, developerPolicyExt);

        Context context = getApplicationContext();
        try {
            // The delegator is initialized on first use. Any failure here is only logged, so a
            // sync error never undoes the login.
            if (TPMSDelegator.getInstance() == null) {
                TPMSDelegator.init(context);
            }
            TPMSDelegator.getInstance()
                    .synchronizeSetting(2, "host_palm_app", context.getPackageName(),
                            new SyncSettingCallback(this));
        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
        }
    }

    /**
     * Tells a pending auth request that the user cancelled, logging any exception it throws. It
     * finishes the activity only when asked to.
     */
    public void cancelAuth(boolean finish) {
        if (authRequest != null) {
            try {
                authRequest.onCancel();
            } catch (Exception e) {
                Log.d("com.palm.id.log", Log.getStackTraceString(e));
            }
        }
        if (finish) {
            finish();
        }
    }

    /**
     * super.onBackPressed already closes the screen, so cancelAuth is called with false and only
     * notifies the auth request.
     */
    @Override public void onBackPressed() {
        super.onBackPressed();
        presenter.isTestMode();
        cancelAuth(false);
    }

    /**
     * Without a custom loading layout, the base class dialog is used. Otherwise a single
     * AlertDialog is reused and shown again, after any visible instance is dismissed first.
     */
    @Override public void showLoading(String message) {
        if (uiConfig.loadingRes == 0) {
            super.showLoading(message);
            return;
        }

        if (promptDialog != null && promptDialog.isShowing()) {
            promptDialog.dismiss();
        }

        if (promptDialog == null) {
            // The dialog is created before setContentView, so the custom layout replaces the
            // default AlertDialog content instead of being overwritten when the dialog builds
            // itself.
            promptDialog = new AlertDialog.Builder(this).create();
            promptDialog.create();
            promptDialog.setContentView(uiConfig.loadingRes);
            // Not cancelable, not even by touching outside, so only hideLoading closes it.
            promptDialog.setCancelable(false);
            promptDialog.setCanceledOnTouchOutside(false);
        }
        promptDialog.show();
    }

    /**
     * Mirrors showLoading: it hides the base class dialog, or the custom one when a loading layout
     * is configured.
     */
    @Override public void hideLoading() {
        if (uiConfig.loadingRes == 0) {
            super.hideLoading();
            return;
        }

        if (promptDialog != null && promptDialog.isShowing()) {
            promptDialog.dismiss();
        }
    }

    @Override public void showMonthlyLimit() {
        new PromptDialog.Builder(this, R.style.dialog_soft_input).setTitle(
                getString(R.string.xn_frequent_operation))
                .setMessage(getString(R.string.xn_limit_month))
                .setPositiveButton(getString(R.string.xn_confirm), null)
                .show();
    }

    @Override public void showCaptchaInput() {
        captchaInput.setVisibility(View.VISIBLE);
        updateGetCodeState();
        updateSubmitState();
    }

    @Override public void showDailyLimit() {
        new PromptDialog.Builder(this, R.style.dialog_soft_input).setTitle(
                getString(R.string.xn_frequent_operation))
                .setMessage(getString(R.string.xn_limit_day))
                .setPositiveButton(getString(R.string.xn_confirm), null)
                .show();
    }

    /**
     * The code-login error line is shown only while in code mode. The password variants below
     * apply only in password mode, so an error from the other mode never appears.
     */
    @Override public void showCodeError() {
        if (loginByCodeError != null && presenter.useVerifyCode) {
            loginByCodeError.setVisibility(View.VISIBLE);
            loginByCodeError.setErrorText(getString(R.string.xn_code_error));
        }
    }

    @Override public void showCodeCaptchaError() {
        if (loginByCodeError != null && presenter.useVerifyCode) {
            loginByCodeError.setVisibility(View.VISIBLE);
            loginByCodeError.setErrorText(getString(R.string.xn_captcha_error));
        }
    }

    @Override public void showPwdCaptchaError() {
        if (!presenter.useVerifyCode && loginByPwdError != null) {
            loginByPwdError.setVisibility(View.VISIBLE);
            loginByPwdError.setErrorText(getString(R.string.xn_captcha_error));
        }
    }

    @Override public void showAccountPwdError() {
        if (!presenter.useVerifyCode && loginByPwdError != null) {
            loginByPwdError.setVisibility(View.VISIBLE);
            loginByPwdError.setErrorText(getString(R.string.xn_account_pwd_error));
        }
    }

    @Override public boolean isCaptchaShown() {
        return captchaInput.getVisibility() == View.VISIBLE;
    }

    /**
     * "usage" opens the user agreement page. Any other type opens the privacy page.
     */
    @Override public void onPolicyLoaded(PolicyRes result, String type) {
        if ("usage".equals(type)) {
            WebViewActivity.openUrl(this, R.string.xn_user_agreement, result.usageUrl);
        } else {
            WebViewActivity.openUrl(this, R.string.xn_privacy_policy, result.privacyUrl);
        }
    }

    /**
     * Saves the account and then copies the avatar to external storage on a background thread. The
     * refresh broadcast with notify=false is sent after the save, or at once when the avatar
     * cannot be saved.
     */
    @Override public void onAccountLoaded(AccountRes result) {
        if (result != null) {
            // 保存用户信息
            AccountManager.Holder.INSTANCE.saveAccount(this, result);
            // 保存头像图片
            String url = result.avatarUrl;
            String picName = url;
            SaveCallback call = new SaveCallback() {
                @Override public void onSaved(String savePath) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("notify", false);
                    AppBootstrap.sendBroadcast(getApplicationContext(), ActionConstants.getAction(),
                            bundle);
                }
            };

            // The copy needs a non-empty URL that contains a slash, and BrandUtils must confirm
            // that external pictures are available.
            if (!TextUtils.isEmpty(picName) && url.lastIndexOf("/") != -1
                    && BrandUtils.hasExternalPictures(this)) {
                // The name keeps its leading slash: for example "a/b/face.png" gives "/face.png".
                // This is appended to the avatar folder path.
                picName = url.substring(url.lastIndexOf("/"));

                File path = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                        + "/" + "OriPicture" + "/avatar");
                if (!path.exists()) {
                    path.mkdirs();
                }
                String fullFileName = path.getPath() + "/" + picName;

                // BitmapSaveTask runs on its own thread, and the callback broadcast fires from
                // there once the file is saved.
                Runnable runnable =
                        new BitmapSaveTask(null, url, fullFileName, call);
                Thread thread = new Thread(runnable);
                thread.start();
            } else {
                // The callback is called directly with a null path, so listeners are still told
                // the account changed.
                call.onSaved(null);
            }
        }
    }

    @SuppressLint("StringFormatInvalid") @Override
    public void setPwdLimitCountdown(boolean error, long duration) {
        if (error) {
            if (!presenter.useVerifyCode) {
                if (loginByPwdError != null) {
                    loginByPwdError.setVisibility(View.VISIBLE);
                }
                if (pwdHelpTips != null) {
                    pwdHelpTips.setVisibility(View.VISIBLE);
                }
            }
            if (pwdHelpTips != null && !pwdHelpShown) {
                setHelpLink(pwdHelpTips);
                pwdHelpShown = true;
            }
            // The lock text is updated in either mode, but it becomes visible only through the
            // password-mode branch above or later through refreshErrorViews.
            if (loginByPwdError != null) {
                loginByPwdError.setErrorText(getFormattedString(R.string.xn_pwd_limit,
                        AccountUtils.formatDuration(duration)));
            }
        } else {
            if (loginByPwdError != null) {
                loginByPwdError.setErrorText("");
                loginByPwdError.setVisibility(View.GONE);
            }
            updateSubmitState();
        }
    }

    @SuppressLint("StringFormatInvalid") @Override
    public void setCaptchaLimitCountdown(boolean error, long duration) {
        if (error) {
            if (presenter.useVerifyCode) {
                if (presenter.captchaLimited && loginByCodeError != null) {
                    loginByCodeError.setErrorText(getFormattedString(R.string.xn_frequent_count,
                            AccountUtils.formatDuration(duration)));
                    loginByCodeError.setVisibility(View.VISIBLE);
                }
            } else {
                if (presenter.needsCaptchaCheck() && loginByPwdError != null) {
                    loginByPwdError.setErrorText(getFormattedString(R.string.xn_frequent_count,
                            AccountUtils.formatDuration(duration)));
                    loginByPwdError.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (loginByPwdError != null) {
                loginByPwdError.setErrorText("");
                loginByPwdError.setVisibility(View.GONE);
            }
            if (loginByCodeError != null) {
                loginByCodeError.setErrorText("");
                loginByCodeError.setVisibility(View.GONE);
            }
        }
        updateGetCodeState();
    }

    /**
     * Turns the unlock time into whole minutes and seconds left for the dialog. The password error
     * and help link are then shown as well.
     */
    @Override public void showAccountLocked(long unlockTime) {
        // For example, an unlock time 125 000 ms from now gives 125 s, which is 2 min 5 s. A time
        // already in the past leaves both values at 0.
        long tss = (unlockTime - System.currentTimeMillis()) / 1000;
        int m = 0;
        int s = 0;
        if (tss > 0) {
            m = (int) (tss / 60);
            s = (int) (tss % 60);
        }

        new PromptDialog.Builder(this, R.style.dialog_soft_input).setMessage(
                getString(R.string.xn_frozen_tips, m, s))
                .setPositiveButton(getString(R.string.xn_confirm), null)
                .show();

        showAccountPwdError();
        if (pwdHelpTips != null) {
            if (!pwdHelpShown) {
                setHelpLink(pwdHelpTips);
                pwdHelpShown = true;
            }
            pwdHelpTips.setVisibility(View.VISIBLE);
        }
    }

    @Override public void showCodeLimit() {
        if (codeHelpTips != null) {
            if (!codeHelpShown) {
                setHelpLink(codeHelpTips);
                codeHelpShown = true;
            }
            codeHelpTips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restores the last login from the "last_login_req" JSON in prefs. It logs which login way was
     * shown, marks the third-party button used last time, prefills the account, and may switch the
     * login mode.
     */
    @Override public void refreshView() {
        accountInput.setCc(presenter.getDialCode());

        int lt = -1;
        String ac = "";
        int ct = 0;
        try {
            String lastReq =
                    getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE)
                            .getString("last_login_req", "");

            // lt is the stored login type. ac and ct are read only when lt is 0, so for any other
            // type the prefill step below is skipped.
            if (lastReq.length() > 0) {
                JSONObject req = new JSONObject(lastReq);
                lt = req.getInt("lt");
                if (lt == 0) {
                    ac = req.getString("ac");
                    ct = req.getInt("ct");
                }

                AthenaImpl athena = AthenaImpl.getInstance(this);
                String loginSource = getSource();
                String way;
                // The analytics code comes from lt, ct and the shape of the account. With lt 0 and
                // a non-zero ct it is "EP" for text containing "@", "PP" for text containing "-",
                // and "IP" otherwise. With ct 0 it is "EV", "PV" or empty. A Facebook type gives
                // "FB", a Google type gives "GO", and anything else gives empty.
                if (lt == 0) {
                    if (ct != 0) {
                        if (ac.contains("@")) {
                            way = "EP";
                        } else if (ac.contains("-")) {
                            way = "PP";
                        } else {
                            way = "IP";
                        }
                    } else if (ac.contains("@")) {
                        way = "EV";
                    } else if (ac.contains("-")) {
                        way = "PV";
                    } else {
                        way = "";
                    }
                } else if (lt == LoginThird.FACEBOOK_TYPE) {
                    way = "FB";
                } else if (lt == LoginThird.GOOGLE_TYPE) {
                    way = "GO";
                } else {
                    way = "";
                }
                athena.loginShow(loginSource, way);
            } else {
                AthenaImpl.getInstance(this).loginShow(getSource(), null);
            }
        } catch (Exception e) {
            // A malformed JSON or missing key stops the whole refresh, so the marker, prefill and
            // mode switch are skipped as well.
            return;
        }

        // A positive lt shows the marker on the button of that type and hides the others. The
        // Facebook marker is removed entirely when Facebook is not supported.
        if (lt > 0) {
            if (findViewById(R.id.googleH) != null) {
                findViewById(R.id.googleH).setVisibility(lt == LoginThird.GOOGLE_TYPE ? View.VISIBLE : View.INVISIBLE);
            }
            if (findViewById(R.id.facebookH) != null) {
                if (LoginThird.isFbSupport(this)) {
                    findViewById(R.id.facebookH).setVisibility(lt == LoginThird.FACEBOOK_TYPE ? View.VISIBLE : View.INVISIBLE);
                } else {
                    findViewById(R.id.facebookH).setVisibility(View.GONE);
                }
            }
            if (findViewById(R.id.otherH) != null) {
                findViewById(R.id.otherH).setVisibility(lt == otherLoginType ? View.VISIBLE : View.INVISIBLE);
            }
        }

        // An account with "-" but no "@" is split into country code and number: "44-12345" sets
        // countryCode "44" and the text "12345". Other accounts are prefilled whole, unless only
        // phone numbers are allowed.
        if (lt == 0 && ac.length() > 0) {
            if (ac.contains("-") && !ac.contains("@")) {
                String[] vs = ac.split("-");
                presenter.countryCode = vs[0];
                accountInput.setCc(presenter.getDialCode());
                accountInput.setText(vs[1]);
            } else if (!isOnlyPhoneNum()) {
                accountInput.setText(ac);
            }

            // ct equal to 1 flips the mode from its current value rather than setting it, and
            // switchLoginMode then relays out the inputs.
            if (ct == 1 && !isOnlyPhoneNum()) {
                presenter.useVerifyCode = !presenter.useVerifyCode;
                switchLoginMode(presenter.useVerifyCode);
            }
        }
    }

    /**
     * Saves the type and token for the callback and opens the web auth-bind page with the type,
     * token, client id and this package's name as query parameters.
     */
    @Override public void openThirdPartyAuth(int type, String token) {
        thirdType = type;
        thirdToken = token;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The intent is pinned to that browser package only when it is enabled. Otherwise any
            // handler for the URL may take it.
            if (AccountUtils.isPackageEnabled(this, "com.android.chrome")) {
                intent.setPackage("com.android.chrome");
            }
            String url = UrlHost.getH5LoginHost()
                    + "/auth-page/authBind?actionType=0&authType=" + type
                    + "&authToken=" + token
                    + "&clientId=" + AppConfig.INSTANCE.clientId
                    + "&pkgName=" + getPackageName();
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            // A failure to start any browser only shows a toast. The type and token stay stored.
            showToast(getString(R.string.xn_browser_unavailable));
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
        }
    }

    /**
     * The browser comes back here with a VIEW intent carrying the result URI.
     */
    @Override public void onNewIntent(Intent intent) {
        handleAuthIntent(intent);
    }

    /**
     * Saves the typed inputs, mode flags, agreement state, auth request id and third-party state.
     * Only the auth request id and the third-party fields are skipped while uiReady is false,
     * because the widgets would be null.
     */
    @Override public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        if (!uiReady) {
            return;
        }

        outState.putString("account", accountInput.getText());
        outState.putString("verificationCode", smsCodeInput.getText());
        outState.putString("pwd", passwordInput.getText());
        outState.putBoolean("isCodeNeedCaptcha", presenter.captchaLimited);
        outState.putBoolean("isLoginByCode", presenter.useVerifyCode);
        outState.putString("imageCaptcha", captchaInput.getText());
        outState.putBoolean("isChecked", agreementCheck.isChecked());
        if (authRequest != null) {
            outState.putString("auth_request", authRequest.getAuthRequestId());
        }
        // third party
        outState.putInt("tpThirdType", thirdType);
        outState.putString("tpThirdToken", thirdToken);
    }

    /**
     * Puts the saved inputs back and calls switchLoginMode, so the field visibility matches the
     * restored mode. It returns early when the views were never built.
     */
    @Override public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (!uiReady) {
            return;
        }

        accountInput.setText(savedInstanceState.getString("account"));
        smsCodeInput.setText(savedInstanceState.getString("verificationCode"));
        passwordInput.setText(savedInstanceState.getString("pwd"));
        presenter.captchaLimited = savedInstanceState.getBoolean("isCodeNeedCaptcha");
        presenter.useVerifyCode = savedInstanceState.getBoolean("isLoginByCode");
        captchaInput.setText(savedInstanceState.getString("imageCaptcha"));
        agreementCheck.setChecked(savedInstanceState.getBoolean("isChecked"));
        switchLoginMode(presenter.useVerifyCode);
        // third party
        thirdType = savedInstanceState.getInt("tpThirdType");
        thirdToken = savedInstanceState.getString("tpThirdToken");
    }

    /**
     * Clears focus when the keyboard looks closed, hides the account popup and remembers to reshow
     * it, and unregisters from EventBus to pair with onStart.
     */
    @Override public void onStop() {
        super.onStop();
        Rect r = new Rect();
        View view = getWindow().getDecorView();
        view.getWindowVisibleDisplayFrame(r);
        int screenHeight = view.getHeight();
        // The keyboard counts as open when the visible frame is below 70% of the decor height. For
        // example, 1200 of 2000 px is 0.6, so it is open; 1400 of 2000 is exactly 0.7, so it is
        // closed.
        double ratio = (double) (r.bottom - r.top) / screenHeight;
        boolean keyboardShown = ratio < 0.7;
        if (!keyboardShown && scrollView != null) {
            scrollView.clearFocus();
        }

        // Hidden so the popup does not stay attached while the activity is stopped. onResume shows
        // it again when the account field still has focus.
        if (accountInput != null && accountInput.popupWindow != null && accountInput.popupWindow.isShowing()) {
            reshowAccountPopup = true;
            accountInput.hidePopup();
        }

        EventBus.getDefault().unregister(this);
    }

    /**
     * The account suggestion popup may appear only while this window has focus.
     */
    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (accountInput != null) {
            accountInput.setCanShowPopView(hasFocus);
        }
    }

    /**
     * Handles an SMS code event, but only in code mode. It fills the code and, when the agreement
     * is ticked, starts a login right away.
     */
    @Subscribe public void onSmsCodeReceived(SmsCodeEvent event) {
        Log.d("com.palm.id.log", "onSmsCodeReceived LoginActivity");
        if (presenter != null && presenter.useVerifyCode) {
            // 填充验证码
            if (smsCodeInput != null && smsCodeInput.counting) {
                // Filled only while smsCodeInput is counting down, which onSmsCodeSent starts and
                // which restoreCountdown may resume.
                smsCodeInput.setText(event.code);
                AthenaImpl.getInstance(this).autoFill("LoginActivity");
            }

            // 自动登录
            if (agreementCheck.isChecked()) {
                // The automatic login is skipped when the agreement box is unticked. The filled
                // code then waits for the user.
                presenter.login();
            }
        }
    }

    /**
     * Inflates the layout and wires every widget. It also starts the captcha, key and country
     * requests, restores the limit countdowns, and shows the timeout dialog. It can run again from
     * onActivityResult, and each piece of set-up there replaces the one from the earlier run.
     */
    public final void initViews() {
        setContentView(R.layout.xn_activity_login);
        // Set right after setContentView, so the lifecycle methods that check uiReady can rely on
        // the widgets from this point on.
        uiReady = true;

        // The custom action bar is configured only when the screen is not in dialog style. Its
        // custom view replaces the default title and home display.
        if (!uiConfig.showDialogStyle) {
            final ActionBar actionBar = getActionBar();
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                    ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE
                            | ActionBar.DISPLAY_SHOW_HOME);
            actionBar.setCustomView(R.layout.xn_action_bar);

            presenter.isTestMode();
            if (uiConfig.actionbarShowBack) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            TextView titleView = actionBar.getCustomView().findViewById(R.id.title);
            if (uiConfig.actionbarTitleRes != 0) {
                titleView.setText(uiConfig.actionbarTitleRes);
            } else {
                titleView.setText(BrandUtils.replaceBrandName(getString(R.string.xn_app_name)));
            }
            View faqView = actionBar.getCustomView().findViewById(R.id.questionImage);
            if (uiConfig.actionbarShowFaq) {
                faqView.setOnClickListener(new PrivacyCenterClickListener(this));
            } else {
                faqView.setVisibility(View.INVISIBLE);
            }
        }

        refreshNoteTitle();
        // With an auth request, the login panel is hidden and the authorize panel shows the
        // calling app's label and icon. Without one, the login panel shows this app's own icon.
        View rlAuthorize = findViewById(R.id.rlAuthorize);
        if (rlAuthorize != null) {
            if (authRequest != null) {
                findViewById(R.id.rlLogin).setVisibility(View.INVISIBLE);
                rlAuthorize.setVisibility(View.VISIBLE);

                PalmAuthParam param = authRequest.getAuthParam();
                final String pkgName = param.getPkgName();
                PackageManager pm = getPackageManager();
                try {
                    // An uninstalled caller package makes getApplicationInfo throw. The exception
                    // is logged, and the name and icon keep their layout defaults.
                    ApplicationInfo info =
                            pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
                    TextView tvAppName = findViewById(R.id.tvAppName);
                    tvAppName.setText(BrandUtils.replaceBrandName(getString(R.string.sdk_text_login,
                            pm.getApplicationLabel(info))));
                    ImageView ivAppIcon = findViewById(R.id.ivAppIcon);
                    ivAppIcon.setImageDrawable(pm.getApplicationIcon(info));
                } catch (Exception e) {
                    Log.d("com.palm.id.log", e.getMessage() + e);
                    e.printStackTrace();
                }
            } else {
                findViewById(R.id.rlLogin).setVisibility(View.VISIBLE);
                rlAuthorize.setVisibility(View.INVISIBLE);
                PackageManager pm = getPackageManager();
                try {
                    ApplicationInfo info = pm.getApplicationInfo(this.getPackageName(),
                            PackageManager.GET_META_DATA);
                    ImageView ivLogo = findViewById(R.id.logo);
                    ivLogo.setImageDrawable(pm.getApplicationIcon(info));
                } catch (Exception e) {
                    Log.d("com.palm.id.log", e.getMessage() + e);
                    e.printStackTrace();
                }
            }
        }

        View ivClose = findViewById(R.id.ivClose);
        if (ivClose != null) {
            // Every optional control is null-checked, because some layout variants do not include
            // them.
            ivClose.setOnClickListener(new ClickActionListener(this));
        }
        scrollView = findViewById(R.id.scrollView);
        presenter.isTestMode();
        loginButton = findViewById(R.id.loginOrRegister);
        if (loginButton != null) {
            loginButton.setOnClickListener(new ViewClickListener());
        }
        switchModeButton = findViewById(R.id.switchLoginMode);
        if (switchModeButton != null) {
            switchModeButton.setOnClickListener(new ViewClickListener());
        }
        View googleLogin = findViewById(R.id.googleLogin);
        if (googleLogin != null) {
            googleLogin.setOnClickListener(new ViewClickListener());
        }
        View facebookLogin = findViewById(R.id.facebookLogin);
        if (facebookLogin != null) {
            // Facebook is shown only when LoginThird reports support for it, and is otherwise
            // removed from the layout.
            if (LoginThird.isFbSupport(this)) {
                facebookLogin.setOnClickListener(new ViewClickListener());
            } else {
                facebookLogin.setVisibility(View.GONE);
            }
        }
        // The third-party row is shown only when the auth parameters ask for it, taken from the
        // auth request first and from the global PalmID parameters otherwise. With no parameters
        // at all it stays hidden.
        boolean showTpLogin = false;
        if (authRequest != null) {
            showTpLogin = authRequest.getAuthParam().isShowTPLogin();
        } else {
            PalmAuthParam param = PalmID.instance(this).getAuthParam();
            if (param != null) {
                showTpLogin = param.isShowTPLogin();
            }
        }

        if (!showTpLogin) {
            View partyLoginDivision = findViewById(R.id.partyLoginDivision);
            if (partyLoginDivision != null) {
                partyLoginDivision.setVisibility(View.GONE);
            }
            View partyLoginL = findViewById(R.id.partyLoginL);
            if (partyLoginL != null) {
                partyLoginL.setVisibility(View.GONE);
            }
        }

        // The third "other" button is VK when it is supported and Line otherwise. Its icon and its
        // click handling both follow otherLoginType.
        if (LoginThird.isVKSupport(this)) {
            otherLoginType = LoginThird.VK_TYPE;
        } else {
            otherLoginType = LoginThird.LINE_TYPE;
        }
        ImageView otherLogin = findViewById(R.id.otherLogin);
        if (otherLogin != null) {
            otherLogin.setOnClickListener(new ViewClickListener());
            if (otherLoginType == LoginThird.LINE_TYPE) {
                otherLogin.setImageResource(R.drawable.xn_line_bg);
            } else if (otherLoginType == LoginThird.VK_TYPE) {
                otherLogin.setImageResource(R.drawable.xn_vk_bg);
            }
        }

        forgotPwdView = findViewById(R.id.forgotPwd);
        // Phone-only mode hides the mode switch and the forgot-password link, so only the starting
        // mode is reachable.
        if (isOnlyPhoneNum()) {
            switchModeButton.setVisibility(View.GONE);
            forgotPwdView.setVisibility(View.INVISIBLE);
        } else {
            if (forgotPwdView != null) {
                forgotPwdView.setOnClickListener(new ViewClickListener());
            }
        }

        pwdHelpTips = findViewById(R.id.pwdHelpTips);
        codeHelpTips = findViewById(R.id.codeHelpTips);

        agreementCheck = findViewById(R.id.agreementCheck);
        // The two agreement boxes get different listeners. isAgreementChecked reads only the first
        // one.
        agreementCheck.setOnCheckedChangeListener(new AgreementCheckListener(this));
        agreementCheck2 = findViewById(R.id.agreementCheck2);
        if (agreementCheck2 != null) {
            agreementCheck2.setOnCheckedChangeListener(new LoginCheckListener(this));
        }
        presenter.isTestMode();
        privacyLayout = findViewById(R.id.privacyL);
        privacyLayout2 = findViewById(R.id.privacyL2);
        // The keyboard layout listener is attached only on screens smaller than the large size
        // class. Removing it before adding it keeps a single registration when initViews runs
        // again.
        if (privacyLayout2 != null) {
            boolean largeScreen = (getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK)
                    >= Configuration.SCREENLAYOUT_SIZE_LARGE;
            if (!largeScreen) {
                ViewTreeObserver vto = privacyLayout2.getViewTreeObserver();
                vto.removeOnGlobalLayoutListener(layoutListener);
                vto.addOnGlobalLayoutListener(layoutListener);
            }
        }
        {
            TextView view1 = findViewById(R.id.agreement);
            TextView view2 = findViewById(R.id.agreement2);

            String agreement = getString(R.string.xn_user_agreement);
            String policy = getString(R.string.xn_privacy_policy);
            String and = getString(R.string.xn_and);
            // Builds the agreement sentence from the localized agreement and policy names. The
            // spans below are placed by searching this same text.
            String intermediate =
                    getFormattedString(R.string.xn_agreement_privacy, agreement, policy
                    );
            String extAgreement = null;
            String extPrivacy = null;
            String extDevelopPolicy = null;

            // Append the configured external agreement, privacy and developer policy texts
            try {
                // The external texts are added only when both the external agreement and the
                // external privacy policy have a text and a URL resource. The developer policy
                // also needs a text resource, and it is appended after them.
                if (uiConfig.extAgreementRes != 0 && uiConfig.extAgreementUrl != 0) {
                    if (uiConfig.extPrivacyRes != 0 && uiConfig.extPrivacyUrl != 0) {
                        extAgreement = getString(uiConfig.extAgreementRes);
                        extPrivacy = getString(uiConfig.extPrivacyRes);
                        intermediate = intermediate + ", " + extAgreement + " " + and + " " + extPrivacy;
                        if (uiConfig.extDeveloperRes != 0) {
                            extDevelopPolicy = getString(uiConfig.extDeveloperRes);
                            intermediate = intermediate + " " + and + " " + extDevelopPolicy;
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("com.palm.id.log", Log.getStackTraceString(e));
            }

            // Brand names are replaced before the spans are placed, so the search offsets apply to
            // the final displayed text.
            String result = BrandUtils.replaceBrandName(intermediate);
            // One extra trailing space is added after result. Because the span offsets are
            // computed on result, they still fit inside this string.
            SpannableString spanstring = new SpannableString(result + " ");

            try {
                // Each link is found with a case-insensitive indexOf. When a name is absent, the
                // index is -1, setSpan throws, and the catch only logs it, so the text stays
                // without those links.
                int start = result.toLowerCase().indexOf(agreement.toLowerCase());
                spanstring.setSpan(
                        new ThrottledClickSpan(this, new UserAgreementClickListener(this)), start,
                        start + agreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = result.toLowerCase().indexOf(policy.toLowerCase());
                spanstring.setSpan(new ThrottledClickSpan(this, new PrivacyPolicyClickListener(this)),
                        start, start + policy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                Log.d("com.palm.id.log", Log.getStackTraceString(e));
            }

            // The external links exist only when both names were resolved above.
            if (extAgreement != null && extPrivacy != null) {
                try {
                    int start = result.toLowerCase().indexOf(extAgreement.toLowerCase());
                    spanstring.setSpan(
                            new ThrottledClickSpan(this, new ExtUserAgreementClickListener(this)), start,
                            start + extAgreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    start = result.toLowerCase().indexOf(extPrivacy.toLowerCase());
                    spanstring.setSpan(new ThrottledClickSpan(this, new ExtPrivacyPolicyClickListener(this)),
                            start, start + extPrivacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {
                    Log.d("com.palm.id.log", Log.getStackTraceString(e));
                }

                // The developer policy link is added only when its text was appended.
                if (extDevelopPolicy != null) {
                    int start = result.toLowerCase().indexOf(extDevelopPolicy.toLowerCase());
                    spanstring.setSpan(new ThrottledClickSpan(this, new DeveloperPolicyClickListener(this)),
                            start, start + extDevelopPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            // Both agreement views share the same spannable text and movement method, so the links
            // work in either layout.
            if (view1 != null) {
                view1.setText(spanstring);
                view1.setMovementMethod(ColoredLinkMovementMethod.getInstance());
            }
            if (view2 != null) {
                view2.setText(spanstring);
                view2.setMovementMethod(ColoredLinkMovementMethod.getInstance());
            }
        }

        OverScrollDecorHelper.setUpOverScroll(scrollView);

        accountInput = findViewById(R.id.accountInput);
        passwordInput = findViewById(R.id.passwordInput);
        captchaInput = findViewById(R.id.captchaInput);
        smsCodeInput = findViewById(R.id.codeInput);
        loginByCodeError = findViewById(R.id.loginByCodeError);
        loginByPwdError = findViewById(R.id.loginByPwdError);

        // Phone-only input must be set before the listeners are attached, so later validation sees
        // the restricted type.
        if (isOnlyPhoneNum()) {
            accountInput.setOnlyPhoneNum();
        }

        // Each field gets its own watcher, and each one reruns the error, get-code and submit
        // checks after every edit.
        accountInput.editText.addTextChangedListener(new InputTextWatcher());
        captchaInput.editText.addTextChangedListener(new InputTextWatcher());
        passwordInput.passwordEdit.addTextChangedListener(new InputTextWatcher());
        smsCodeInput.editText.addTextChangedListener(new InputTextWatcher());

        smsCodeInput.setSmsCodeListener(new SmsCodeListener(this));
        smsCodeInput.setEditFocus(new SmsInputListener(this));
        accountInput.setCountryClickListener(new CountrySelectClickListener(this));
        captchaInput.setCaptchaListener(new CaptchaRefreshListener(this));
        accountInput.setEditFocus(new AccountInputListener(this));

        SharedPreferences pref = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        // Resumes an SMS countdown from the send time that onSmsCodeSent stored, with 0 when none
        // was stored.
        smsCodeInput.restoreCountdown(pref.getLong("key_login_count", 0));

        // A captcha is requested only when the presenter has no ticket yet and a network is
        // active, using the same transport test as onCreate.
        if (TextUtils.isEmpty(presenter.captchaTicket)) {
            boolean netState = false;
            ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Network nt = cm.getActiveNetwork();
                        if (nt != null) {
                            NetworkCapabilities nc = cm.getNetworkCapabilities(nt);
                            if (nc != null) {
                                netState = nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                        || nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                        || nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                                        || nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                            }
                        }
                    } else {
                        NetworkInfo nwInfo = cm.getActiveNetworkInfo();
                        netState = nwInfo != null && nwInfo.isConnected();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (netState) {
                presenter.requestCaptcha(null);
            }
        }
        // Asks the presenter to apply for a key when the account manager reports none uploaded,
        // again only while online.
        if (!AccountManager.Holder.INSTANCE.isKeyUploaded(this)) {
            boolean netState = false;
            ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Network nt = cm.getActiveNetwork();
                        if (nt != null) {
                            NetworkCapabilities nc = cm.getNetworkCapabilities(nt);
                            if (nc != null) {
                                netState = nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                        || nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                        || nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                                        || nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                            }
                        }
                    } else {
                        NetworkInfo nwInfo = cm.getActiveNetworkInfo();
                        netState = nwInfo != null && nwInfo.isConnected();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (netState) {
                presenter.applyKey("");
            }
        }

        // Stored end times of a password lock and a captcha limit restart their countdowns. A
        // value of 0 means no limit is active.
        long pwdEndTime = pref.getLong("key_login_pwd_limit", 0);
        if (pwdEndTime > 0) {
            presenter.startPwdLimitCountdown(pwdEndTime);
        }

        long codeEndTime = pref.getLong("key_captcha_limit_login", 0);
        if (codeEndTime > 0) {
            presenter.startCaptchaLimitCountdown(codeEndTime);
        }

        if (presenter.loginTimedOut) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(2);
            // The session-expired dialog cannot be dismissed by touching outside. It offers
            // re-login, "later" and logout, and each handler receives the dialog so it can close
            // it.
            AthenaImpl.getInstance(this).expiredPopShow();
            final PromptDialog dialog = new PromptDialog.Builder(this, R.style.dialog_soft_input).setTitle(
                    BrandUtils.replaceBrandName(getString(R.string.xn_security_note_title)))
                    .setView(R.layout.xn_login_again_note)
                    .setCanceledOnTouchOutside(false)
                    .show();
            dialog.findViewById(R.id.loginAgain)
                    .setOnClickListener(new ReloginClickListener(this, this, dialog));
            dialog.findViewById(R.id.notLoginNow)
                    .setOnClickListener(new LaterClickListener(this, this, dialog));
            TextView cancel = dialog.findViewById(R.id.deleteData);
            cancel.setText(getString(R.string.xn_logout));
            cancel.setOnClickListener(new DeleteAccountClickListener(this, this, dialog));

            // A missing saved account gives an empty user name in the note.
            AccountRes accountRes = AccountManager.Holder.INSTANCE.loadAccount(this);

            TextView textView = dialog.findViewById(R.id.note);

            if (textView != null) {
                String text = getString(R.string.xn_logout_tips, accountRes == null ? "" :
                        accountRes.username);
                text = BrandUtils.replaceBrandName(text);

                // The stored timeout time is formatted in English with a 24-hour clock and
                // replaces the literal date placeholder in the note. With no stored time, this
                // formats time 0.
                long lastSave = getApplicationContext().getSharedPreferences("AccountPrefs",
                        Context.MODE_PRIVATE).getLong("login_time_out", 0);
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                String time = df.format(new Date(lastSave));

                text = text.replace("YYYY-MM-DD hh:mm:ss", time);
                textView.setText(text);
            }
        }

        // 初始化国家
        new CountryRepository().fetchCountryList(presenter.getActivity(),
                new LoginDataCallback(presenter, presenter.getActivity(), CountryData.class));
    }

    /**
     * Reads the "source" extra for analytics and falls back to "ExternalCall" when it is missing
     * or empty.
     */
    public final String getSource() {
        presenter.isTestMode();
        String source = getStringIntentExtra("source");
        if (TextUtils.isEmpty(source)) {
            source = "ExternalCall";
        }
        return source;
    }

    /**
     * Sets the branded title and, after a session timeout, the re-login note as well.
     * onActivityResult calls it again for request 60001.
     */
    public final void refreshNoteTitle() {
        TextView noteTitle = findViewById(R.id.noteTitle);
        noteTitle.setText(BrandUtils.replaceBrandName(getString(R.string.xn_login_app)));
        if (presenter.loginTimedOut) {
            showLoginAgainNote();
        }
    }

    /**
     * Fills the note with the saved user name in wording that matches the current login mode, and
     * does nothing when the layout has no note view.
     */
    @SuppressLint("StringFormatInvalid") public final void showLoginAgainNote() {
        TextView note = findViewById(R.id.note);
        if (note != null) {
            final AccountRes account =
                    AccountManager.Holder.INSTANCE.loadAccount(this);

            String accountN = account == null ? "" : account.username;
            if (presenter.useVerifyCode) {
                note.setText(
                        BrandUtils.replaceBrandName(getFormattedString(R.string.xn_login_again_by_code,
                                accountN)));
            } else {
                note.setText(
                        BrandUtils.replaceBrandName(getFormattedString(R.string.xn_login_again_by_pwd,
                                accountN)));
            }
        }
    }

    /**
     * Applies a login mode: it shows the matching inputs, hint, link and button texts, logs the
     * mode's analytics event, sets the secure flag, and recomputes the buttons and error views.
     */
    public final void switchLoginMode(boolean verifyCode) {
        if (presenter.loginTimedOut) {
            showLoginAgainNote();
        }
        if (verifyCode) {
            if (presenter.loginTimedOut) {
                AthenaImpl.getInstance(this).reloginBySmsShow();
            }
            AthenaImpl.getInstance(this).loginBySmsCl();

            passwordInput.setVisibility(View.GONE);
            // In code mode the captcha is shown only under the captcha limit flag. In password
            // mode the presenter's needsCaptchaCheck decides instead.
            captchaInput.setVisibility(
                    presenter.captchaLimited ? View.VISIBLE : View.GONE);
            smsCodeInput.setVisibility(View.VISIBLE);

            if (isOnlyPhoneNum()) {
                accountInput.setOnlyPhoneNum();
            } else {
                accountInput.setSupportUserName(false);
                accountInput.setHint(getString(R.string.xn_email_phone_hint));
            }

            if (forgotPwdView != null) {
                forgotPwdView.setVisibility(View.INVISIBLE);
            }
            if (loginButton != null) {
                loginButton.setText(getString(R.string.xn_login_or_register));
            }
            if (switchModeButton != null) {
                switchModeButton.setText(getString(R.string.xn_login_by_pwd));
            }
            // AccountUtils.setSecureFlag is called with false for code mode and with true for
            // password mode below.
            AccountUtils.setSecureFlag(this, false);
        } else {
            if (presenter.loginTimedOut) {
                AthenaImpl.getInstance(this).reloginByPasswordShow();
            }
            AthenaImpl.getInstance(this).loginByPasswordCl();

            passwordInput.setVisibility(View.VISIBLE);
            captchaInput.setVisibility(
                    presenter.needsCaptchaCheck() ? View.VISIBLE : View.GONE);
            smsCodeInput.setVisibility(View.GONE);
            accountInput.setSupportUserName(true);
            accountInput.setHint(getString(R.string.xn_account_hint));
            if (forgotPwdView != null) {
                forgotPwdView.setVisibility(View.VISIBLE);
            }
            if (loginButton != null) {
                loginButton.setText(getString(R.string.xn_login));
            }
            if (switchModeButton != null) {
                switchModeButton.setText(getString(R.string.xn_login_by_code));
            }
            AccountUtils.setSecureFlag(this, true);
        }

        // The three state updates run after the visibility changes, because they read captcha
        // visibility and the current mode.
        accountInput.setLogoColor(false);
        updateSubmitState();
        refreshErrorViews();
        updateGetCodeState();
    }

    /**
     * True when either the auth request's parameters or the global PalmID parameters ask for phone
     * numbers only. The auth request is checked first, and both may be absent.
     */
    public final boolean isOnlyPhoneNum() {
        if (authRequest != null) {
            PalmAuthParam param = authRequest.getAuthParam();
            if (param.isOnlyPhoneNum()) {
                return true;
            }
        }
        PalmAuthParam param = PalmID.instance(this).getAuthParam();
        if (param != null && param.isOnlyPhoneNum()) {
            return true;
        }
        return false;
    }

    /**
     * Ends the screen after a successful login. It returns a result when one is expected and
     * otherwise opens the user centre.
     */
    public final void finishLoginSuccess() {
        // Cleared first so that lifecycle callbacks arriving during finishing skip the widgets.
        uiReady = false;

        if (presenter.finishWithResult) {
            setResult(RESULT_OK);

            if (authRequest != null) {
                // The caller receives user info and linked ids only when an account is stored. The
                // token info is always added, with empty tokens when no config is stored.
                AccountRes account = AccountManager.Holder.INSTANCE.loadAccount(this);

                Bundle result = new Bundle();
                try {
                    // 返回 用户信息
                    if (account != null) {
                        JSONObject json = new JSONObject();
                        JSONObject user = json.put("nickName", account.nickname)
                                .put("userName", account.username)
                                .put("avatarUrl", account.avatarUrl);
                        result.putString("user_info", user.toString());
                        // The linked id is the string form of the account id's hashCode, for
                        // example "12345" for a hash of 12345.
                        result.putString("linked_id", String.valueOf(account.xuanniaoId.hashCode()));
                        result.putString("linked_pkg", getPackageName());
                        result.putString("linked_bd", BrandUtils.getBrandIdName());
                    }
                    // 返回token 信息
                    JSONObject token = new JSONObject();
                    AccountManager manager = AccountManager.Holder.INSTANCE;
                    manager.ensureStore(this);
                    Config config = manager.loadConfig();
                    JSONObject bt = token.put("access_token", config != null ? config.token : "");
                    AccountManager refreshManager = AccountManager.Holder.INSTANCE;
                    refreshManager.ensureStore(this);
                    Config refreshConfig = refreshManager.loadConfig();
                    bt = bt.put("refresh_token", refreshConfig != null ? refreshConfig.refreshToken : "")
                            .put("open_id", account != null ? account.openId : null);
                    result.putString("token_info", bt.toString());
                } catch (Exception e) {
                    Log.d("com.palm.id.log", Log.getStackTraceString(e));
                }

                // sdk结果数据统计
                Bundle bundle = new Bundle();
                // An analytics event records the calling app id and the successful result before
                // the result is handed over.
                bundle.putString("appid", authRequest.getAuthParam().getAppid());
                bundle.putString("version", "2.0.0.16");
                // 成功返回
                bundle.putString("ti_s_result", "success");
                new AthenaCust("sdk_auth_result", 7710).trackCommon(bundle, null).submit();

                // The result is delivered before the request is cleared, so a later cancelAuth
                // does not cancel a request that already succeeded.
                authRequest.setResult(result);
                authRequest = null;
            }
        } else {
            // CLEAR_TOP brings back an existing user centre instead of stacking a new one.
            // Settings as the source also logs the settings-entry event.
            Intent intent = new Intent(this, UserCenterActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            if ("Settings".equals(getStringIntentExtra("source"))) {
                AthenaImpl.getInstance(this).settingEntranceCl();
            }
        }
        finish();
    }

    /**
     * Writes the help prompt followed by a link that opens the privacy centre. The span starts
     * right after the prefix: with an 11-character prefix and a 4-character link, it covers
     * characters 11 to 15.
     */
    public final void setHelpLink(TextView view) {
        final String prefix = getString(R.string.xn_login_help) + " ";
        final String link = getString(R.string.xn_view_help);
        SpannableString spanstring = new SpannableString(prefix + link);
        try {
            spanstring.setSpan(new ThrottledClickSpan(this, new ThrottledClickSpan.SpanClickListener() {
                @Override public void onClick(@NonNull View v) {
                    Intent intent = new Intent(LoginActivity.this, PrivacyCenterActivity.class);
                    startActivity(intent);
                }
            }), prefix.length(),
                    prefix.length() + link.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
        }

        view.setText(spanstring);
        view.setMovementMethod(ColoredLinkMovementMethod.getInstance());
    }

    /**
     * Handles only VIEW intents that carry data. Other intents, including a normal launch, return
     * at once.
     */
    public final void handleAuthIntent(Intent intent) {
        Uri uri = intent.getData();
        if (!Intent.ACTION_VIEW.equals(intent.getAction()) || uri == null) return;

        // Only a "palmid" callback that arrives after openThirdPartyAuth stored a token can start
        // a third-party login.
        if (TextUtils.equals("palmid", uri.getScheme()) && thirdToken != null) {
            try {
                // Status 1 continues the login with the stored type and token. Any other value, a
                // missing value or a non-numeric value shows the network error toast.
                int status = Integer.parseInt(uri.getQueryParameter("status"));
                if (status == 1) {
                    presenter.thirdPartyLogin(thirdType, thirdToken);
                } else {
                    Log.d("com.palm.id.log", "uri = " + uri);
                    showToast(getString(R.string.xn_net_unavailable));
                }
            } catch (Exception e) {
                Log.d("com.palm.id.log", Log.getStackTraceString(e));
                showToast(getString(R.string.xn_net_unavailable));
            }
        }
    }

    /**
     * Shared watcher class. After each edit it re-evaluates the error lines first and then the two
     * button states.
     */
    public class InputTextWatcher implements TextWatcher {

        public final LoginActivity activity = LoginActivity.this;

        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override public void afterTextChanged(Editable s) {
            activity.refreshErrorViews();
            activity.updateGetCodeState();
            activity.updateSubmitState();
        }
    }

    /**
     * Immutable snapshot of the login theme attributes. Resource ids are 0 when not set, and
     * initViews and showLoading check for that before using them.
     */
    public static class LoginUiConfig {
        public final boolean actionbarShowBack;
        public final boolean actionbarShowFaq;
        public final int actionbarTitleRes;
        public final int loadingRes;
        public final boolean showDialogStyle;
        public final int extAgreementRes;
        public final int extAgreementUrl;
        public final int extPrivacyRes;
        public final int extPrivacyUrl;
        public final int extDeveloperRes;
        public final int extDeveloperUrl;

        public LoginUiConfig(final boolean actionbarShowBack, final boolean actionbarShowFaq,
                final int actionbarTitleRes, final int loadingRes,
                final boolean showDialogStyle, final int extAgreementRes,
                final int extAgreementUrl, final int extPrivacyRes, final int extPrivacyUrl,
                final int extDeveloperRes, final int extDeveloperUrl) {
            this.actionbarShowBack = actionbarShowBack;
            this.actionbarShowFaq = actionbarShowFaq;
            this.actionbarTitleRes = actionbarTitleRes;
            this.loadingRes = loadingRes;
            this.showDialogStyle = showDialogStyle;
            this.extAgreementRes = extAgreementRes;
            this.extAgreementUrl = extAgreementUrl;
            this.extPrivacyRes = extPrivacyRes;
            this.extPrivacyUrl = extPrivacyUrl;
            this.extDeveloperRes = extDeveloperRes;
            this.extDeveloperUrl = extDeveloperUrl;
        }
    }

    /**
     * Throttled click handler shared by the login, third-party, boot and forgot-password controls,
     * which it tells apart by view id.
     */
    public class ViewClickListener extends ThrottledClickListener {
        public final LoginActivity activity = LoginActivity.this;

        /**
         * Analytics for each click is logged before the agreement check, so clicks that get
         * blocked are still counted.
         */
        @Override public void onThrottledClick(View view) {
            if (view.getId() == R.id.loginOrRegister) {
                // The login analytics names the account type only in code mode, as phone or mail.
                if (activity.presenter.useVerifyCode) {
                    AthenaImpl.getInstance(activity).loginCl(
                            activity.accountInput.isPhoneNumber(activity.accountInput.getText())
                                    ? "Phone" : "Mail");
                }
                if (isAgreementChecked(activity)) {
                    activity.presenter.login();
                }
            } else if (view.getId() == R.id.googleLogin) {
                AthenaImpl.getInstance(activity).loginByGoogleCl();
                // The request start time is recorded before the agreement check and before the
                // confirmation dialog.
                activity.presenter.requestStartTime = System.currentTimeMillis();
                if (isAgreementChecked(activity)) {
                    showThirdPartyLoginDialog(activity, LoginThird.GOOGLE_TYPE);
                }
            } else if (view.getId() == R.id.facebookLogin) {
                AthenaImpl.getInstance(activity).loginByFacebookCl();
                activity.presenter.requestStartTime = System.currentTimeMillis();
                if (isAgreementChecked(activity)) {
                    showThirdPartyLoginDialog(activity, LoginThird.FACEBOOK_TYPE);
                }
            } else if (view.getId() == R.id.otherLogin) {
                if (activity.otherLoginType == LoginThird.LINE_TYPE) {
                    AthenaImpl.getInstance(activity).loginByLineCl();
                } else if (activity.otherLoginType == LoginThird.VK_TYPE) {
                    AthenaImpl.getInstance(activity).loginByVKCl();
                }
                activity.presenter.requestStartTime = System.currentTimeMillis();
                if (isAgreementChecked(activity)) {
                    showThirdPartyLoginDialog(activity, activity.otherLoginType);
                }
            } else if (view.getId() == R.id.bootBack) {
                AthenaImpl.getInstance(activity)
                        .oobePalmidCl("login", "back");
                activity.finish();
            } else if (view.getId() == R.id.bootSkip) {
                AthenaImpl.getInstance(activity)
                        .oobePalmidCl("login", "skip");

                PromptDialog.Builder builder =
                        new PromptDialog.Builder(activity, R.style.dialog_soft_input).setTitle(
                                activity.getString(R.string.xn_login_note))
                                .setMessage(activity.getString(R.string.xn_boot_success_tips))
                                .setPositiveButton(activity.getString(R.string.xn_got_it),
                                        new DialogClickListener(activity));
                builder.show();
            } else if (view.getId() == R.id.forgotPwd) {
                AthenaImpl.getInstance(activity).forgotPasswordCl();
                // The reset result comes back as resetPwdRequestCode, and onActivityResult then
                // prefills the recovered phone or email.
                Intent intent = new Intent(activity, SelectResetMethodActivity.class);
                activity.presenter.isTestMode();
                activity.startActivityForResult(intent, activity.resetPwdRequestCode);
            }
        }

        /**
         * Only the mode switch is handled in this callback. It flips useVerifyCode and re-lays out
         * the screen through switchLoginMode.
         */
        @Override public void onFastClick(View view) {
            if (view.getId() == R.id.switchLoginMode) {
                activity.presenter.useVerifyCode = !activity.presenter.useVerifyCode;
                activity.switchLoginMode(activity.presenter.useVerifyCode);
            }
        }
    }

    /**
     * Shows the error line of the active mode and hides both views of the other mode. The help
     * tips follow their shown flags.
     */
    public final void refreshErrorViews() {
        if (presenter.useVerifyCode) {
            if (loginByCodeError != null) {
                // The view tags keep the inputs that last failed, and the error stays visible
                // while the user keeps the same text. For example, a tagged captcha "ab12" shows
                // the error until the text changes. An active captcha limit countdown also keeps
                // it visible.
                boolean codeTip = captchaInput.getText().equals(loginByCodeError.getTag(R.id.captchaInput))
                        || smsCodeInput.getText().equals(loginByCodeError.getTag(R.id.codeInput))
                        || presenter.captchaLimited && presenter.isCaptchaLimitCountingDown();
                loginByCodeError.setVisibility(codeTip ? View.VISIBLE : View.GONE);
            }
            if (codeHelpTips != null) {
                codeHelpTips.setVisibility(codeHelpShown ? View.VISIBLE : View.GONE);
            }
            if (loginByPwdError != null) {
                loginByPwdError.setVisibility(View.GONE);
            }
            if (pwdHelpTips != null) {
                pwdHelpTips.setVisibility(View.GONE);
            }
        } else {
            if (loginByPwdError != null) {
                // The password tag is compared with the password followed by the account. So the
                // error hides as soon as either one changes, or stays while a lock or captcha
                // countdown is running.
                boolean pwdTip = captchaInput.getText().equals(loginByPwdError.getTag(R.id.captchaInput))
                        || (passwordInput.getText() + accountInput.getText()).equals(loginByPwdError.getTag(R.id.passwordInput))
                        || presenter.isPwdLimitCountingDown()
                        || presenter.needsCaptchaCheck() && presenter.isCaptchaLimitCountingDown();
                loginByPwdError.setVisibility(pwdTip ? View.VISIBLE : View.GONE);
            }
            if (pwdHelpTips != null) {
                pwdHelpTips.setVisibility(pwdHelpShown ? View.VISIBLE : View.GONE);
            }
            if (loginByCodeError != null) {
                loginByCodeError.setVisibility(View.GONE);
            }
            if (codeHelpTips != null) {
                codeHelpTips.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Disables "get code" during an SMS countdown or a captcha limit. Otherwise it needs a valid
     * account and, when the captcha is visible, at least 4 captcha characters.
     */
    public final void updateGetCodeState() {
        if (smsCodeInput.counting || presenter.isCaptchaLimitCountingDown()) {
            smsCodeInput.setGetCodeEnable(false);
        } else {
            boolean enable = false;
            // Type 3 accounts are checked with isValidNumericCode. All other types must match the
            // email pattern.
            if (accountInput.getType() == 3) {
                enable = AccountUtils.isValidNumericCode(accountInput.getText());
            } else {
                enable = accountInput.getText().matches(
                        "^([A-Za-z0-9_\\-.])+@([A-Za-z0-9_\\-])+\\.(([A-Za-z])+\\.)?([A-Za-z]{2,6})$");
            }
            if (captchaInput.getVisibility() == View.VISIBLE) {
                enable = captchaInput.getText().length() >= 4 && enable;
            }
            smsCodeInput.setGetCodeEnable(enable);
        }
    }

    /**
     * Enables the login button from the mode, the account type, the code or password length, and
     * any running limits. A visible captcha also needs at least 4 characters.
     */
    public final void updateSubmitState() {
        boolean enable = false;
        if (presenter.useVerifyCode) {
            if (accountInput.getType() == 3) {
                enable = AccountUtils.isValidNumericCode(accountInput.getText())
                        && smsCodeInput.getText().length() >= 4;
            } else {
                enable = accountInput.getText().matches(
                        "^([A-Za-z0-9_\\-.])+@([A-Za-z0-9_\\-])+\\.(([A-Za-z])+\\.)?([A-Za-z]{2,6})$")
                        && smsCodeInput.getText().length() >= 4;
            }
            // An active captcha limit disables submission in code mode, even with valid input.
            if (presenter.captchaLimited && presenter.isCaptchaLimitCountingDown()) {
                enable = false;
            }
        } else {
            if (accountInput.getType() == 3) {
                enable = AccountUtils.isValidNumericCode(accountInput.getText())
                        && passwordInput.getText().length() > 0
                        && !presenter.isPwdLimitCountingDown();
            } else if (accountInput.getType() == 2) {
                enable = accountInput.getText().matches(
                        "^([A-Za-z0-9_\\-.])+@([A-Za-z0-9_\\-])+\\.(([A-Za-z])+\\.)?([A-Za-z]{2,6})$")
                        && passwordInput.getText().length() > 0
                        && !presenter.isPwdLimitCountingDown();
            } else {
                // Other account types only need more than 3 characters: "abcd" passes and "abc"
                // does not. A non-empty password and no running password lock are also required.
                enable = accountInput.getText().length() > 3
                        && passwordInput.getText().length() > 0
                        && !presenter.isPwdLimitCountingDown();
            }
            if (presenter.needsCaptchaCheck()
                    && presenter.isCaptchaLimitCountingDown()) {
                enable = false;
            }
        }
        // Applied after the mode checks, so a visible captcha with fewer than 4 characters
        // disables login in either mode.
        if (captchaInput.getVisibility() == View.VISIBLE) {
            enable = captchaInput.getText().length() >= 4 && enable;
        }
        if (loginButton != null) {
            loginButton.setEnabled(enable);
        }
    }
}
