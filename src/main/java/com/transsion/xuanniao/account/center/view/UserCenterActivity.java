/*
 * Shows the signed-in account's profile screen. On creation it reads a stored login flag and
 * either starts the login screen for a result or builds the content. initContent binds a new
 * presenter to this activity, draws the cached account at once and asks the presenter for a fresh
 * copy, which comes back through showAccountData. onResume shows pending prompts and may post a
 * cloud-config request. onActivityResult routes login, refresh, logout and child-screen results,
 * mostly by reloading the stored account and redrawing. The nested click listener and the option
 * popup start the child screens and the logout.
 */
package com.transsion.xuanniao.account.center.view;

import app.account.sdk.core.bootstrap.ActionConstants;
import app.account.sdk.core.bootstrap.AppBootstrap;
import account.profile.dialogs.PortraitHelper;
import account.profile.dialogs.PortraitUpdater;
import app.account.center.presenter.AccountDataView;
import app.account.center.presenter.UserCenterPresenter;
import app.account.center.presenter.CloudConfigCallback;
import app.account.api.AgreementState;
import app.auth.request.RequestSender;
import app.account.store.AccountManager;
import app.account.ui.BitmapSaveTask;
import app.account.ui.BrandUtils;
import app.account.ui.SaveCallback;
import account.util.AccountUtils;
import app.account.widget.ColoredLinkMovementMethod;
import app.account.widget.OptionAdapter;
import app.account.widget.ThrottledClickListener;
import app.account.widget.ThrottledClickSpan;
import app.privacy.ui.LogoutClickListener;
import app.privacy.ui.OkClickListener;
import app.privacy.ui.PrivacyPolicyLinkListener;
import app.privacy.ui.PrivacyUpdateDialog;
import app.privacy.ui.UserAgreementClickListener;
import app.data.repository.ConfigRepository;
import app.account.agreement.AgreementCheckListener;
import app.account.agreement.BackKeyListener;
import app.account.agreement.PolicyDialog;
import app.account.agreement.PrivacyPolicyClickListener;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.transsion.core.utils.ScreenUtil;
import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.widgetslib.view.OverBoundNestedScrollView;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.widget.RoundImageView;
import com.transsion.xuanniao.account.help.view.PrivacyCenterActivity;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;
import com.transsion.xuanniao.account.model.data.ConfigReq;
import com.transsion.xuanniao.account.model.data.OptionItem;

import java.io.File;
import java.util.List;

import tech.palm.lib.athena.AthenaImpl;

/**
 * Implements AccountDataView so the presenter can push account data and logout completion back,
 * and can reach the avatar file through getAvatarFile and deletePhotoFile.
 */
public class UserCenterActivity extends BaseActivity implements AccountDataView {

    /**
     * Request codes are instance fields that onActivityResult compares by value. For requestLogin
     * and requestRefresh, any result other than RESULT_OK finishes this screen.
     */
    public int requestLogin = 1001;
    public int requestRefresh = 1002;
    public int requestRelogin = 1003;
    public int requestLogout = 1004;
    public int requestSafeCenter = 1005;
    public int requestPersonInfo = 1007;

    public static int avatarRequestCode = 0;

    /**
     * Created only in initContent, so it stays null while the login screen started from onCreate
     * is pending. That is why onActivityResult checks it for null before use.
     */
    public UserCenterPresenter userCenterPresenter;
    public PrivacyUpdateDialog privacyDialog;
    public app.privacy.ui.PolicyDialog tudcDialog;
    public PortraitHelper photoHelper;
    /**
     * Set to true once initContent has laid out the screen, and again by an OK refresh result.
     * finishLogout clears it so that a resume on a finishing screen skips the placeholder and
     * config work.
     */
    public boolean canRefresh;
    /**
     * True while the login screen started from onCreate is pending. It is saved as "isReqLogin" so
     * that a recreated activity does not stack a second login screen.
     */
    public boolean loginRequested;
    public PolicyDialog updateDialog;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // The login flag lives in the "AccountPrefs" preferences and defaults to false. onResume
        // and showPendingNotes read the same key again rather than caching it.
        boolean isLogin = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE)
                .getBoolean("is_logged_in", false);

        if (!isLogin) {
            boolean needJump = true;
            // On recreation, a saved "isReqLogin" of true means a login screen is already waiting.
            // needJump then becomes false and this screen only waits for that screen's result.
            if (savedState != null) {
                needJump = !savedState.getBoolean("isReqLogin");
            }

            if (needJump) {
                Intent i = new Intent(this, LoginActivity.class);
                i.putExtra("source", getIntent().getStringExtra("source"));
                i.putExtra("isFinish", true);
                startActivityForResult(i, requestLogin);
            }
            // Set even when no new login screen is started, so the next onSaveInstanceState keeps
            // reporting the pending login.
            loginRequested = true;
        } else {
            // When logged out, content is not built here. It is built later in onActivityResult
            // once the login result is RESULT_OK.
            initContent();
        }
    }

    /**
     * Must run before anything that uses userCenterPresenter or photoHelper. It can run more than
     * once, after a login result and after requestRelogin, and each run re-inflates the layout and
     * replaces the presenter and photo helper.
     */
    public final void initContent() {
        setContentView(R.layout.xn_activity_user_center);
        userCenterPresenter = new UserCenterPresenter();
        // The presenter keeps this activity as its view until onDestroy sets it back to null.
        userCenterPresenter.view = this;
        setupActionBar();
        // One throttled listener serves all five tappable areas and branches on the clicked view's
        // id.
        SectionClickListener sectionListener = new SectionClickListener();
        findViewById(R.id.infoL).setOnClickListener(sectionListener);
        findViewById(R.id.safeCenterL).setOnClickListener(sectionListener);
        findViewById(R.id.privacyCenterL).setOnClickListener(sectionListener);
        findViewById(R.id.accountId).setOnClickListener(sectionListener);
        findViewById(R.id.portrait).setOnClickListener(sectionListener);

        photoHelper = new PortraitHelper(this, new PortraitUpdater(this));

        OverBoundNestedScrollView scrollView = findViewById(R.id.scrollView);
        scrollView.setUpOverScroll();

        // The stored account is drawn first so the screen has data before the network answers.
        // showAccountData returns at once if nothing is stored. The null action means no follow-up
        // step, unlike the "goPersonInfo" action the info row can pass.
        userCenterPresenter.account = AccountManager.Holder.INSTANCE.loadAccount(this);
        showAccountData(userCenterPresenter.account, null);
        userCenterPresenter.requestAccount(null);
        canRefresh = true;
        // The bottom placeholder is given the navigation bar's height so the last rows can scroll
        // above it. onResume resizes it again on each resume.
        View placeHolder = findViewById(R.id.placeholder);
        ViewGroup.LayoutParams params = placeHolder.getLayoutParams();
        params.height = getNavigationBarHeight();
        placeHolder.setLayoutParams(params);

        // Any exception from the note check or from building the dialog is only logged, so a
        // failure there does not stop the screen from opening.
        try {
            if (PolicyDialog.needShowNote(this))
                showUpdateDialog();
        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
        }
    }

    /**
     * Creates the PolicyDialog wrapper on first use and its PromptDialog on the first build. Later
     * calls only show the existing dialog again if it is hidden. Both buttons mark the note as
     * agreed, and the negative button also logs out through forceLogout.
     */
    public final void showUpdateDialog() {
        if (updateDialog == null) {
            DialogInterface.OnClickListener agree = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    updateDialog.markAgreed(UserCenterActivity.this);
                }
            };
            DialogInterface.OnClickListener logout = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    updateDialog.markAgreed(UserCenterActivity.this);
                    forceLogout(UserCenterActivity.this);
                }
            };
            updateDialog = new PolicyDialog(this, agree, logout);
        }
        PolicyDialog note = updateDialog;
        if (note.dialog == null) {
            PromptDialog.Builder builder = new PromptDialog.Builder(note.activity, R.style.dialog_soft_input)
                    .setView(R.layout.xn_brand_upgrade_note)
                    .setTitle(note.activity.getString(R.string.xn_u_update)).setCanceledOnTouchOutside(false)
                    .setOnKeyListener(new BackKeyListener(note));
            // A button is added only when its listener is set. Here both listeners are always
            // passed, so both buttons appear.
            if (note.agreeListener != null) {
                builder.setPositiveButton(note.activity.getString(R.string.xn_confirm), note.agreeListener);
            }
            if (note.cancelListener != null) {
                builder.setNegativeButton(note.activity.getString(R.string.xn_logout), note.cancelListener);
            }
            note.dialog = builder.show();
            // The confirm button is kept on the wrapper so that AgreementCheckListener can enable
            // it once the box is ticked.
            note.acceptButton = note.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            ((TextView) note.dialog.findViewById(R.id.note))
                    .setText(BrandUtils.replaceBrandName(note.activity
                            .getString(R.string.xn_account_update_tips, "Example Account")));
            // When agreement is required, confirm starts disabled and the checkbox listener
            // toggles it. Otherwise the agreement row is hidden and confirm works at once.
            if (AgreementState.getInstance(note.activity).isAgreementRequired()) {
                // 勾选协议之后才能确认
                note.acceptButton.setEnabled(false);
                ((CheckBox) note.dialog.findViewById(R.id.agreementCheck))
                        .setOnCheckedChangeListener(new AgreementCheckListener(note));
                note.messageView = note.dialog.findViewById(R.id.agreement);
                String userAgreement = note.activity.getString(R.string.xn_user_agreement);
                String privacyPolicy = note.activity.getString(R.string.xn_privacy_policy);
                String text = BrandUtils.replaceBrandName(note.activity
                        .getString(R.string.xn_u_agreement, "Example Account", userAgreement, privacyPolicy));
                // Link positions come from a case-insensitive search of the built text. For
                // example, with text "Agree to User Agreement and Privacy Policy" and
                // userAgreement "User Agreement", agreementStart is 9 and the span covers 9 to 23.
                // The extra trailing character leaves those offsets unchanged.
                SpannableString spannable = new SpannableString(text + " ");
                int agreementStart = text.toLowerCase().indexOf(userAgreement.toLowerCase());
                spannable.setSpan(new ThrottledClickSpan(note.activity, new app.account.agreement.UserAgreementClickListener(note)),
                        agreementStart, agreementStart + userAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                int policyStart = text.toLowerCase().indexOf(privacyPolicy.toLowerCase());
                spannable.setSpan(new ThrottledClickSpan(note.activity, new PrivacyPolicyClickListener(note)),
                        policyStart, policyStart + privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                note.messageView.setText(spannable);
                // ColoredLinkMovementMethod makes the click spans respond to taps in the TextView.
                note.messageView.setMovementMethod(ColoredLinkMovementMethod.getInstance());
            } else {
                note.dialog.findViewById(R.id.privacyL).setVisibility(View.GONE);
            }
        } else if (!note.dialog.isShowing()) {
            note.dialog.show();
        }
    }

    /**
     * Replaces the default title and home icon with a custom layout and keeps the up arrow. The
     * menu button opens showOptionMenu only when the sdk_logout_is_show resource is true;
     * otherwise it is hidden. Any exception in the try block is ignored, which leaves the bar as
     * far as it was set up.
     */
    public final void setupActionBar() {
        ActionBar actionBar = getActionBar();
        // The mask covers custom, title and home, but only custom is set in the value, so the
        // title and home icon are switched off.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE |
                ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setCustomView(R.layout.xn_user_center_action_bar);
        try {
            TextView title = actionBar.getCustomView().findViewById(R.id.title);
            title.setText(BrandUtils.replaceBrandName(getString(R.string.xn_app_name)));
            View menuView = actionBar.getCustomView().findViewById(R.id.menu_action);
            boolean logoutShow = getResources().getBoolean(R.bool.sdk_logout_is_show);
            if (logoutShow) {
                menuView.setOnClickListener(v -> showOptionMenu());
            } else {
                menuView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The default portrait drawable is used while loading, when the source is null, and when
     * loading fails.
     */
    public final RequestOptions avatarRequestOptions(){
        return new RequestOptions()
                .placeholder(R.drawable.xn_portrait_default)
                .fallback(R.drawable.xn_portrait_default)
                .error(R.drawable.xn_portrait_default);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. It does nothing when the stored flag says logged out, so it is
        // harmless before content exists.
        showPendingNotes();
        // canRefresh is false until initContent has set the layout, so the placeholder lookup
        // below runs only once the screen exists.
        if (canRefresh) {
            View placeHolder = findViewById(R.id.placeholder);
            ViewGroup.LayoutParams params = placeHolder.getLayoutParams();
            params.height = getNavigationBarHeight();
            placeHolder.setLayoutParams(params);

            // The cloud config is requested only when CloudConfigRes.needRefresh asks for it and a
            // network is up.
            if (CloudConfigRes.needRefresh(this)) {
                UserCenterPresenter presenter = userCenterPresenter;
                // 检查是否有可用网络
                boolean hasConnection = false;
                // getView returns the presenter's bound activity and is null once onDestroy has
                // unbound it. That null case skips the network check and leaves hasConnection
                // false.
                Context context = presenter.getView();
                ConnectivityManager connectivityManager;
                if (context != null && (connectivityManager = (ConnectivityManager) context.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE)) != null) {
                    try {
                        // On API 23 and later, the active network's transports decide: Wi-Fi,
                        // cellular, VPN or Ethernet count as connected, and any other transport
                        // leaves hasConnection false. Older versions use NetworkInfo.isConnected.
                        // An exception is printed and also leaves hasConnection false.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Network activeNetwork = connectivityManager.getActiveNetwork();
                            if (activeNetwork != null) {
                                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                                if (capabilities != null) {
                                    hasConnection = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                                }
                            }
                        } else {
                            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                            if (info != null) {
                                hasConnection = info.isConnected();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (hasConnection) {
                    // The repository is created on first need and kept on the presenter for later
                    // resumes.
                    if (presenter.configRepository == null) {
                        presenter.configRepository = new ConfigRepository();
                    }
                    UserCenterActivity activity = presenter.getView();
                    // The response is parsed as CloudConfigRes and passed to the presenter's
                    // callback. The POST goes to "/app/cloud/config" with a ConfigReq generated
                    // from the activity.
                    CloudConfigCallback callback = new CloudConfigCallback(presenter, presenter.getView(), CloudConfigRes.class);
                    ConfigReq req = ConfigReq.generateReq(activity);
                    new RequestSender(activity).sendPost("/app/cloud/config", req, callback);
                }
            }
            // The login flag is read again here, so this event call is skipped once the stored
            // flag says logged out.
            boolean isLogin = this.getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE)
                    .getBoolean("is_logged_in", false);
            if (isLogin) {
                AthenaImpl.getInstance(UserCenterActivity.this).userCenterShow();
            }
        }
    }

    @Override
    public void showPendingNotes() {
        SharedPreferences preference = this.getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        boolean isLogin = preference.getBoolean("is_logged_in", false);
        if (isLogin) {
            //如果TUDC账号需要重新登录
            boolean need = preference.getBoolean("key_tudc_relogin", false);
            if(need){
                if(tudcDialog == null)
                    tudcDialog = new app.privacy.ui.PolicyDialog(this, new app.privacy.ui.PolicyDialog.PolicyDialogCallback(){});
                app.privacy.ui.PolicyDialog upgradeDialog = tudcDialog;
                // This call runs every time the flag is found set, whether the dialog is being
                // built or only shown again.
                AthenaImpl.getInstance(upgradeDialog.activity).tudcUpgradeShow();
                // Built once and then only shown again when hidden. It cannot be cancelled by back
                // or by an outside touch, so it closes only through its two buttons.
                if (upgradeDialog.dialog == null) {
                    PromptDialog dialog = new PromptDialog.Builder(upgradeDialog.activity, R.style.dialog_soft_input)
                            .setView(R.layout.xn_tudc_upgrade_dialog)
                            .setPositiveButton(upgradeDialog.activity.getString(R.string.xn_got_it), new OkClickListener(upgradeDialog))
                            .setNegativeButton(upgradeDialog.activity.getString(R.string.xn_logout), new LogoutClickListener(upgradeDialog))
                            .setCancelable(false).setCanceledOnTouchOutside(false).show();
                    upgradeDialog.dialog = dialog;
                    Context context = upgradeDialog.activity;
                    ((TextView) dialog.findViewById(R.id.tvTitle)).setText(R.string.sdk_account_upgrade_title);
                    ((TextView) upgradeDialog.dialog.findViewById(R.id.updateDetail))
                            .setText(BrandUtils.replaceBrandName(context.getString(R.string.sdk_account_upgrade_message)));
                    TextView tips = upgradeDialog.dialog.findViewById(R.id.tips);
                    String policy = context.getString(R.string.sdk_account_upgrade_policy);
                    String userAgreement = context.getString(R.string.xn_user_agreement);
                    String privacyPolicy = context.getString(R.string.xn_privacy_policy);
                    //文案中找不到链接文字时使用默认英文文案
                    if (policy.toLowerCase().indexOf(userAgreement.toLowerCase()) == -1
                            || policy.toLowerCase().indexOf(privacyPolicy.toLowerCase()) == -1) {
                        policy = "By tapping OK, you agree to the User Agreement and Privacy Policy";
                        userAgreement = "User Agreement";
                        privacyPolicy = "Privacy Policy";
                    }
                    // In the English version, "User Agreement" starts at 32 and ends at 46. Each
                    // phrase gets a colour span and a throttled click span over the same range.
                    SpannableString spannable = new SpannableString(policy);
                    int agreementStart = policy.toLowerCase().indexOf(userAgreement.toLowerCase());
                    spannable.setSpan(new ForegroundColorSpan(context.getColor(R.color.os_platform_basic_color_selector)),
                            agreementStart, agreementStart + userAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new ThrottledClickSpan(context, new UserAgreementClickListener(upgradeDialog, context)),
                            agreementStart, agreementStart + userAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    int policyStart = policy.toLowerCase().indexOf(privacyPolicy.toLowerCase());
                    spannable.setSpan(new ForegroundColorSpan(context.getColor(R.color.os_platform_basic_color_selector)),
                            policyStart, policyStart + privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new ThrottledClickSpan(context, new PrivacyPolicyLinkListener(upgradeDialog, context)),
                            policyStart, policyStart + privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tips.setText(spannable);
                    tips.setMovementMethod(ColoredLinkMovementMethod.getInstance());
                } else if (!upgradeDialog.dialog.isShowing()) {
                    upgradeDialog.dialog.show();
                }
                //重置标记, 并且该line之下的代码不可执行
                SharedPreferences.Editor sharedPreferencesEdit = preference.edit();
                sharedPreferencesEdit.putBoolean("key_tudc_relogin", false);
                sharedPreferencesEdit.apply();
                return;
            }
            //如果该用户登陆, 则考虑是否需要弹出隐私更新的提示
            try {
                // The privacy dialog is created once and reused, and its callback ignores the
                // answer. Any exception from the check or from showing is logged and dropped.
                if (CloudConfigRes.privacyNeedAgree(this)) {
                    if(privacyDialog == null){
                        privacyDialog = new PrivacyUpdateDialog(UserCenterActivity.this, new PrivacyUpdateDialog.UpdateDialogCallback() {
                            @Override
                            public void callback(boolean isAgree) {

                            }
                        });
                    }
                    privacyDialog.show();
                }
            } catch (Exception e) {
                Log.d("com.palm.id.log", Log.getStackTraceString(e));
            }
        }
    }

    @Override
    public void finishLogout() {
        canRefresh = false;
        AccountUtils.logout(this);
        AppBootstrap.sendBroadcast(this, ActionConstants.getAction(), null);

        SharedPreferences preference = this.getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEdit = preference.edit();
        sharedPreferencesEdit.putBoolean("is_login_time_out", false);
        if (sharedPreferencesEdit != null) {
            sharedPreferencesEdit.apply();
        }
        finish();
    }

    @Override
    public void showAccountData(AccountRes accountRes, String action) {

        if (accountRes == null) {
            return;
        }
        RoundImageView portrait = findViewById(R.id.portrait);
        if(BrandUtils.hasExternalPictures(this)) {
            Bitmap bitmap = null;
            if (!TextUtils.isEmpty(accountRes.avatarUrl) && BrandUtils.hasExternalPictures(this)) {
                // The file name keeps its leading slash. For an avatarUrl ending in "/p1.jpg",
                // fileName is "/p1.jpg". decodeFile returns null when the cached file is missing,
                // which sends control to the fallbacks below.
                String fileName = accountRes.avatarUrl.substring(accountRes.avatarUrl.lastIndexOf("/"));
                String path = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/OriPicture/avatar/" + fileName;
                try {
                    bitmap = BitmapFactory.decodeFile(path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bitmap == null) {
                if (TextUtils.isEmpty(accountRes.base64Avatar)) {
                    String fileName = accountRes.avatarUrl;
                    // A null path falls back to the remote URL. Glide is given the application
                    // context, so the load is not bound to this activity's lifecycle.
                    SaveCallback showSavedAvatar = new SaveCallback() {
                        @Override
                        public void onSaved(String filePath) {
                            if (filePath == null) {
                                filePath = accountRes.avatarUrl;
                            }
                            Glide.with(UserCenterActivity.this.getApplicationContext())
                                    .load(filePath)
                                    .apply(avatarRequestOptions())
                                    .into(portrait);
                            Log.d("com.palm.id.log", "saveAvatar success 1");
                        }
                    };
                    // The background save is skipped when the URL is empty, has no slash, or
                    // external pictures are unavailable. The callback is then called directly with
                    // null so that Glide loads the URL.
                    if (TextUtils.isEmpty(fileName) || fileName.lastIndexOf("/") == -1 || !BrandUtils.hasExternalPictures(this)) {
                        showSavedAvatar.onSaved(null);
                    } else {
                        String subFileName = fileName.substring(fileName.lastIndexOf("/"));
                        File imgFileDir = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                                + "/OriPicture/avatar");
                        if (!imgFileDir.exists()) {
                            imgFileDir.mkdirs();
                        }
                        String savePath = imgFileDir.getPath() + "/" + subFileName;
                        // The task is given no bitmap, the URL and the target path, plus the
                        // callback that loads the portrait. The save runs off the main thread.
                        new Thread(new BitmapSaveTask(null, fileName, savePath, showSavedAvatar)).start();
                    }
                } else {
                    // The decoded base64 image is drawn at once. The same directory logic then
                    // saves it for the next visit, and this callback only logs.
                    Bitmap base64Bitmap = AccountUtils.decodeBase64Bitmap(accountRes.base64Avatar);
                    portrait.setImageBitmap(base64Bitmap);
                    String fileName = accountRes.avatarUrl;
                    SaveCallback logSavedAvatar = new SaveCallback() {
                        @Override
                        public void onSaved(String filePath) {
                            Log.d("com.palm.id.log", "saveAvatar success 2");
                        }
                    };
                    if (TextUtils.isEmpty(fileName) || fileName.lastIndexOf("/") == -1 || !BrandUtils.hasExternalPictures(this)) {
                        logSavedAvatar.onSaved(null);
                    } else {
                        String subFileName = fileName.substring(fileName.lastIndexOf("/"));
                        File imgFileDir = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                                + "/OriPicture/avatar");
                        if (!imgFileDir.exists()) {
                            imgFileDir.mkdirs();
                        }
                        String savePath = imgFileDir.getPath() + "/" + subFileName;
                        new Thread(new BitmapSaveTask(base64Bitmap, fileName, savePath, logSavedAvatar)).start();
                    }
                }
            } else {
                portrait.setImageBitmap(bitmap);
            }
        }else{
            Glide.with(UserCenterActivity.this.getApplicationContext())
                    .load(accountRes.avatarUrl)
                    .apply(avatarRequestOptions())
                    .into(portrait);
        }
        TextView nickName = findViewById(R.id.nickName);
        // An empty nickname falls back to the username.
        if (TextUtils.isEmpty(accountRes.nickname)) {
            nickName.setText(accountRes.username);
        } else {
            nickName.setText(accountRes.nickname);
        }
        TextView accountId = findViewById(R.id.accountId);
        accountId.setText(accountRes.username);

        // This is the action string the info row passes to requestAccount when no account was
        // loaded yet.
        if ("goPersonInfo".equals(action)) {
            goPersonInfo();
        }

        // The profile hint is keyed to the presenter's stored account, not to the accountRes
        // argument. It shows when that account has no avatar URL.
        boolean isShow = userCenterPresenter.account != null
                && TextUtils.isEmpty(userCenterPresenter.account.avatarUrl);
        if (isShow) {
            findViewById(R.id.infoRedPoint).setVisibility(View.VISIBLE);
            findViewById(R.id.perfectInfo).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.infoRedPoint).setVisibility(View.GONE);
            findViewById(R.id.perfectInfo).setVisibility(View.GONE);
        }

        // 1: 未设置密码, 2: 未绑定手机和邮箱, -1: 无需提示
        int securePos;
        AccountRes current = userCenterPresenter.account;
        if (current != null) {
            // The password check comes first. An account with no password and no phone or email
            // gets only the password hint (1).
            if (!current.existPassword) {
                securePos = 1;
            } else if (TextUtils.isEmpty(current.phone) && TextUtils.isEmpty(userCenterPresenter.account.email)) {
                securePos = 2;
            } else {
                securePos = -1;
            }
        } else {
            securePos = -1;
        }
        ImageView safeRedPoint = findViewById(R.id.safeRedPoint);
        TextView perfectSafe = findViewById(R.id.perfectSafe);
        if (securePos == 1) {
            safeRedPoint.setVisibility(View.VISIBLE);
            perfectSafe.setText(getString(R.string.xn_set_pwd));
            perfectSafe.setVisibility(View.VISIBLE);
        } else if (securePos == 2) {
            safeRedPoint.setVisibility(View.VISIBLE);
            perfectSafe.setText(getString(R.string.xn_set_safe));
            perfectSafe.setVisibility(View.VISIBLE);
        } else {
            safeRedPoint.setVisibility(View.GONE);
            perfectSafe.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("com.palm.id.log", "onActivityResult " + requestCode + "," + resultCode);
        if (requestCode == requestLogin) {
            loginRequested = false;
            if (resultCode == RESULT_OK) {
                initContent();
            } else {
                finish();
            }
        } else if (requestCode == requestRefresh) {
            if (resultCode == RESULT_OK) {
                canRefresh = true;
            } else {
                finish();
            }
        } else if (requestCode == 9001) {
            // On an OK result the password is marked as set, the account is saved and redrawn, and
            // goPersonInfo then sees existPassword true and opens PersonInfoActivity.
            if (resultCode == RESULT_OK) {
                if (userCenterPresenter != null) {
                    if (userCenterPresenter.account != null) {
                        userCenterPresenter.account.existPassword = true;
                    }
                    AccountManager.Holder.INSTANCE.saveAccount(this, userCenterPresenter.account);
                    showAccountData(userCenterPresenter.account, null);
                    goPersonInfo();
                }
            }
        } else if (requestCode == requestRelogin) {
            // This rebuilds the content whatever the result code.
            initContent();
        } else if (requestCode == requestLogout) {
            if (resultCode == RESULT_OK) {
                finishLogout();
            } else {
                // On a cancelled logout the stored account is reloaded into the presenter but not
                // redrawn.
                if (userCenterPresenter != null) {
                    userCenterPresenter.account = AccountManager.Holder.INSTANCE.loadAccount(this);
                }
            }
        } else if (requestCode == requestSafeCenter) {
            if (userCenterPresenter != null) {
                // Reloads and redraws so changes saved by the child screen appear here.
                userCenterPresenter.account = AccountManager.Holder.INSTANCE.loadAccount(this);
                showAccountData(userCenterPresenter.account, null);
            }
        } else if (requestCode == requestPersonInfo) {
            if (userCenterPresenter != null) {
                userCenterPresenter.account = AccountManager.Holder.INSTANCE.loadAccount(this);
                showAccountData(userCenterPresenter.account, null);
            }
        }

        if (photoHelper != null) {
            photoHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (userCenterPresenter != null) {
            // Unbinds the presenter so that later responses find a null view, the case onResume's
            // getView check handles.
            userCenterPresenter.view = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Dispatches on the clicked view's id. It is attached only in initContent, so
     * userCenterPresenter is set whenever it fires.
     */
    public class SectionClickListener extends ThrottledClickListener {
        @Override
        public void onThrottledClick(View v) {
            if (v.getId() == R.id.infoL) {
                AthenaImpl.getInstance(UserCenterActivity.this).ucPersonalInfoCl();
                // With no account loaded yet, the account is fetched with the "goPersonInfo"
                // action instead of opening the screen now.
                if (userCenterPresenter.account == null) {
                    userCenterPresenter.requestAccount("goPersonInfo");
                } else {
                    goPersonInfo();
                }
            } else if (v.getId() == R.id.safeCenterL) {
                AthenaImpl.getInstance(UserCenterActivity.this).ucAccountSecurityCl();
                Intent intent = new Intent(UserCenterActivity.this, SafeCenterActivity.class);
                intent.putExtra("account", userCenterPresenter.account);
                startActivityForResult(intent, requestSafeCenter);
            } else if (v.getId() == R.id.privacyCenterL) {
                AthenaImpl.getInstance(UserCenterActivity.this).ucPrivacyCl();
                Intent intent = new Intent(UserCenterActivity.this, PrivacyCenterActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.accountId) {

            } else if (v.getId() == R.id.portrait) {
                String url = userCenterPresenter.account != null ? userCenterPresenter.account.avatarUrl : "";
                // With no avatar URL, the chooser opens only if checkPermissions returns true;
                // otherwise the permission result reaches photoHelper through
                // onRequestPermissionsResult. With a URL, the preview screen receives it as "url".
                if (TextUtils.isEmpty(url)) {
                    AthenaImpl.getInstance(UserCenterActivity.this).ucModifyPhotoCl();
                    if (photoHelper.checkPermissions())
                        photoHelper.showAvatarChooser();
                } else {
                    Intent intent = new Intent(UserCenterActivity.this, PortraitPreviewActivity.class);
                    url = userCenterPresenter.account != null ? userCenterPresenter.account.avatarUrl : "";
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * A missing account counts as having no password. In that case a set-password dialog is shown
     * with "profile" instead of opening PersonInfoActivity.
     */
    public final void goPersonInfo() {
        boolean hasPass = userCenterPresenter.account != null && userCenterPresenter.account.existPassword;
        if (!hasPass) {
            AccountUtils.showSetPasswordDialog(this, getString(R.string.xn_set_pwd_note_msg), "profile");
        } else {
            Intent intent = new Intent(UserCenterActivity.this, PersonInfoActivity.class);
            intent.putExtra("account", userCenterPresenter.account);
            startActivityForResult(intent, requestPersonInfo);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go to photoHelper with their request code.
        photoHelper.handlePermissionResult(requestCode, grantResults);
    }

    public PopupWindow optionPopup;

    /**
     * The popup and its list are built once, and each later call toggles it between shown and
     * dismissed. The adapter is filled once from getOptionItems. Tapping an item with optionType 1
     * logs out, using sdk_logout_is_force as the force flag, and any tap dismisses the popup.
     */
    public final void showOptionMenu() {
        if (optionPopup == null) {
            View optionView = LayoutInflater.from(this).inflate(R.layout.xn_option_list, null);
            optionPopup = new PopupWindow(this, null, 0, R.style.OsListPopupWindowStyle);

            // The width is 180dp, converted to pixels.
            optionPopup.setWidth(ScreenUtil.dip2px(180));
            optionPopup.setContentView(optionView);
            optionPopup.setOutsideTouchable(true);
            optionPopup.setFocusable(true);
            ListView optionListView = optionView.findViewById(R.id.optionListView);
            OptionAdapter adapter = new OptionAdapter(this);
            optionListView.setAdapter(adapter);
            List<OptionItem> list = userCenterPresenter.getOptionItems();
            adapter.options.addAll(list);
            adapter.notifyDataSetChanged();
            optionListView.setOnItemClickListener((parent, view, position, id) -> {
                if (list == null || list.isEmpty()) {
                    optionPopup.dismiss();
                    return;
                }
                // The tapped item is read from a fresh getOptionItems call at the clicked
                // position.
                OptionItem item = userCenterPresenter.getOptionItems().get(position);
                if (item == null) {
                    optionPopup.dismiss();
                    return;
                }
                if (item.optionType == 1) {
                    AthenaImpl.getInstance(UserCenterActivity.this).logoutCl();
                    boolean isForce = getResources().getBoolean(R.bool.sdk_logout_is_force);
                    userCenterPresenter.logout(isForce);
                }
                optionPopup.dismiss();
            });
        }
        if (optionPopup.isShowing()) {
            optionPopup.dismiss();
        } else {
            // Anchored below the custom action bar view, aligned to its end edge and raised by
            // 1dp.
            optionPopup.showAsDropDown(getActionBar().getCustomView(), ScreenUtil.dip2px(0), ScreenUtil.dip2px(-1), Gravity.END);
        }
    }
    /**
     * Used by the update note's logout button. It reads the same force flag as the option menu,
     * and it needs userCenterPresenter, which initContent sets before that dialog can exist.
     */
    public static void forceLogout(UserCenterActivity activity) {
        boolean isForce = activity.getResources().getBoolean(R.bool.sdk_logout_is_force);
        activity.userCenterPresenter.logout(isForce);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoHelper != null && BrandUtils.hasExternalPictures(this)) {
            outState.putString("currentPhotoPath", photoHelper.photoPath);
            outState.putString("imageUri", photoHelper.photoUri == null ? null : photoHelper.photoUri.toString());
            File file = photoHelper.photoFile;
            if (file != null) {
                outState.putString("outFile", file.getAbsolutePath());
            }
        }
        outState.putBoolean("isReqLogin", loginRequested);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        // This runs after onCreate, so photoHelper exists only if onCreate found the user logged
        // in and built the content. Each value is restored only when its key is present, and an
        // empty URI string is skipped.
        super.onRestoreInstanceState(savedInstanceState);
        if (photoHelper != null && BrandUtils.hasExternalPictures(this)) {
            if (savedInstanceState.containsKey("currentPhotoPath")) {
                photoHelper.photoPath = savedInstanceState.getString("currentPhotoPath");
            }
            if (savedInstanceState.containsKey("imageUri") && !TextUtils.isEmpty(savedInstanceState.getString("imageUri"))) {
                photoHelper.photoUri = Uri.parse(savedInstanceState.getString("imageUri"));
            }
            if (savedInstanceState.containsKey("outFile")) {
                photoHelper.photoFile = new File(savedInstanceState.getString("outFile"));
            }
        }
    }

    @Override
    public File getAvatarFile() {
        return photoHelper.photoFile;
    }

    @Override
    public void deletePhotoFile() {
        if(photoHelper != null) {
            try {
                File cacheFile = photoHelper.photoFile;
                if(cacheFile != null && cacheFile.isFile())
                    photoHelper.photoFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
