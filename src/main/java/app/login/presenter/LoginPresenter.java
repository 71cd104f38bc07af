/*
 * Drives the login screen's account logic: code login, password login with an image captcha,
 * third-party token login, policy loading and rate-limit countdowns, reading the account type,
 * account, password, captcha and code from the view. login() is the entry point; if the local
 * signature key is not yet uploaded and a network is present, it calls applyKey first, and that
 * success callback marks the key uploaded and calls login() again. Sending a code needs a
 * captchaTicket, so sendVerificationCode fetches a captcha tagged "getCode", and that result calls
 * sendVerificationCode again once the ticket is set. The captcha ticket, code, flags and counters
 * are shared by these methods and their callbacks. Successful logins end in saveLoginResult, which
 * stores tokens and the last request in AccountPrefs.
 */
package app.login.presenter;

import app.account.api.AccountRequest;
import app.account.api.LogoutRequest;
import app.account.api.VerificationCodeRequest;
import app.account.session.AppConfig;
import app.account.store.AccountManager;
import app.account.store.CipherParams;
import app.account.ui.BrandUtils;
import app.account.ui.NoNetworkDialog;
import app.account.widget.CountdownHelper;
import app.data.repository.ConfigRepository;
import app.auth.request.ApiCallback;
import app.auth.request.RequestSender;
import app.prefs.AccountPrefs;
import app.prefs.BasePrefs;
import account.util.AccountUtils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.model.data.AcquireCodeReq;
import com.transsion.xuanniao.account.model.data.AcquireCodeRes;
import com.transsion.xuanniao.account.model.data.ApplyKeyReq;
import com.transsion.xuanniao.account.model.data.ApplyTokenReq;
import com.transsion.xuanniao.account.model.data.ApplyTokenRes;
import com.transsion.xuanniao.account.model.data.CaptchaRes;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;
import com.transsion.xuanniao.account.model.data.CommReq;
import com.transsion.xuanniao.account.model.data.CountryData;
import com.transsion.xuanniao.account.model.data.ErrorExtend;
import com.transsion.xuanniao.account.model.data.LoginByCodeReq;
import com.transsion.xuanniao.account.model.data.LoginCaptchaReq;
import com.transsion.xuanniao.account.model.data.LoginRes;
import com.transsion.xuanniao.account.model.data.LoginThird;
import com.transsion.xuanniao.account.model.data.PolicyRes;
import com.transsion.xuanniao.account.model.data.ThirdLoginReq;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import tech.palm.lib.athena.AthenaImpl;

/**
 * 登录的Presenter，实现登录的逻辑处理
 */
public class LoginPresenter extends BasePresenter<LoginView> {

    /**
     * Built in the constructor with the "LOGIN" tag and used for both the captcha fetch in
     * requestCaptcha and the code send in sendVerificationCode.
     */
    public VerificationCodeRequest codeRequest;

    /**
     * Countdowns for the password-login and captcha lockouts. Each start method stops both before
     * it creates its own helper, so at most one keeps ticking.
     */
    public CountdownHelper pwdLimitCountdown, captchaLimitCountdown;

    public AccountRequest accountRequest;

    public ConfigRepository configRepository;

    /**
     * Request helpers are made up front so that requestCaptcha and sendVerificationCode can use
     * codeRequest without a null check.
     */
    public LoginPresenter() {
        codeRequest = new VerificationCodeRequest("LOGIN");
        logoutRequest = new LogoutRequest();
    }

    /**
     * 获取当前登录类型描述
     * @return 登录类型字符串
     */
    public final String getLoginType() {
        // The first letter comes from the account type and the second from useVerifyCode. For
        // example, useVerifyCode false with type 2 gives "EP", and true with type 3 gives "PV".
        boolean verificationCode = useVerifyCode,
                phone = view.getType() == 3,
                email = view.getType() == 2;
        String result;
        if (verificationCode) {
            // In code mode every type other than 3, including the username type, is reported as
            // "EV".
            result = phone ? "PV" : "EV";
        } else {
            // Password mode tells three types apart: 3 gives "PP", 2 gives "EP", and anything else
            // gives "IP".
            result = phone ? "PP" : email ? "EP" : "IP";
        }
        return result;
    }

    /** 登录所需的国家代码，如 86 */
    public String countryCode;
    /** 当前国家名称 */
    public String countryName;
    /** 国家数据，用来获取国家代码 */
    public CountryData countryData;

    /**
     * Resolves the code lazily. The lookup runs only while the cached field is empty and country
     * data has been loaded, so it returns null or empty until countryData is set.
     */
    public String getCountryCode() {
        if (TextUtils.isEmpty(countryCode) && countryData != null
                && countryData.countries != null) {
            countryCode = CountryData.getCountryCode(view.getContext(), countryData.countries);
            // countryName is refreshed together with the code from the "country_name" preference,
            // which saveLoginResult writes after a phone login.
            countryName = AccountPrefs.getInstance(getActivity()).prefs.getString("country_name", "");
        }

        return this.countryCode;
    }

    /**
     * Shares the lazy lookup with getCountryCode but leaves countryName alone. A code "86" becomes
     * "+86".
     */
    public String getDialCode() {
        if (TextUtils.isEmpty(countryCode) && countryData != null
                && countryData.countries != null) {
            countryCode = CountryData.getCountryCode(view.getContext(), countryData.countries);
        }

        // An empty or null code is returned as it is, so the caller never gets a lone "+".
        if (TextUtils.isEmpty(countryCode)) {
           return countryCode;
        }

        return "+" + countryCode;
    }

    /**
     * 登录校验，密钥未上传且网络可用时先上传密钥，否则按当前方式登录。
     */
    public void login() {
        // 当前view是否挂载，防止内存泄漏
        if (!isViewAttached()) {
            return;
        }

        // Counts every call, including the re-entry from the applyKey callback. A first login
        // while the key is missing therefore raises this from 0 to 2.
        loginRequestCount ++;

        // The key upload only runs when a network is present; with no network the code falls
        // through to the normal branches, which do their own network checks.
        if (!AccountManager.Holder.INSTANCE.isKeyUploaded(getActivity())) {
            // 检查网络连接
            boolean networkAvailable = false;
            Context activityContext = getActivity();
            ConnectivityManager manager;
            // On API 23 and above a network counts only if the active network has a Wi-Fi,
            // cellular, VPN or Ethernet transport; older releases use NetworkInfo.isConnected. Any
            // exception leaves networkAvailable false.
            if (activityContext != null && (manager = (ConnectivityManager) activityContext.getApplicationContext()
                    .getSystemService("connectivity")) != null) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Network network = manager.getActiveNetwork();
                        if (network != null) {
                            NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
                            if (capabilities != null) {
                                networkAvailable = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                            }
                        }
                    } else {
                        NetworkInfo info = manager.getActiveNetworkInfo();
                        networkAvailable = info != null && info.isConnected();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (networkAvailable) {
                // Returns here, and the applyKey callback resumes the login. Without this return
                // the login would be sent before the key is registered.
                applyKey("TAG_LOGIN");
                return;
            }
        }

        // Code login runs its own network check and analytics, so only the password branch repeats
        // them here.
        if (useVerifyCode) {
            loginByVerificationCode();
        } else if (isViewAttached()) {
            // 检查网络连接
            boolean networkAvailable = false;
            Context activityContext = getActivity();
            ConnectivityManager manager;
            if (activityContext != null && (manager = (ConnectivityManager) activityContext.getApplicationContext()
                    .getSystemService("connectivity")) != null) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Network network = manager.getActiveNetwork();
                        if (network != null) {
                            NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
                            if (capabilities != null) {
                                networkAvailable = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                            }
                        }
                    } else {
                        NetworkInfo info = manager.getActiveNetworkInfo();
                        networkAvailable = info != null && info.isConnected();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!networkAvailable) {
                NoNetworkDialog.DialogHolder.instance.showNoNetworkDialog(getActivity());
            } else {
                // smsSendCount is raised on every send and emailSendCount only on email sends, so
                // the difference is the number of phone sends. For example, 3 sends with 1 email
                // report 2 and 1.
                int emailCount = this.emailSendCount,
                        smsCount = smsSendCount;
                AthenaImpl.getInstance(getActivity())
                                .loginStart(getLoginType(), loginAttempts,
                                smsCount - emailCount, emailCount);

                getActivity().showLoading(getActivity().getString(R.string.xn_loading_verify_account));
                // Uses the captchaTicket from the last requestCaptcha result and the captcha the
                // user typed, so both must be current before this point.
                loginByPasswordWithCaptcha();
            }
        }
    }

    /**
     * 上传本地公钥，成功后标记密钥已上传。
     * @param requestTag 请求标志
     */
    public void applyKey(String requestTag) {
        // 当前view是否挂载，防止内存泄漏
        if (!isViewAttached()) {
            return;
        }

        // The request carries the local signature public key in Base64 and its hash as keyId;
        // deviceId is filled in just before sending.
        ApplyKeyReq applyKeyReq = new ApplyKeyReq();
        applyKeyReq.publicKey1061 = AccountManager.Holder.INSTANCE.getSignatureKeyBase64(getActivity());
        applyKeyReq.keyId = AccountManager.Holder.INSTANCE.getSignatureKeyHash(getActivity());

        LoginActivity activity = getActivity();
        ApiCallback callback = new ApiCallback(getActivity(), requestTag, BaseData.class) {

            @Override
            public void onRetry() {
            }

            @Override
            public void onResult(int code, Object data, String requestTag) {
                // Any successful response sets the uploaded flag, which stops login() from calling
                // applyKey again. Only the "TAG_LOGIN" tag continues into login; other tags just
                // record the upload.
                if (isViewAttached()) {
                    AccountManager.Holder.INSTANCE.setKeyUploaded(getActivity(), true);
                    if ("TAG_LOGIN".equals(requestTag)) {
                        login();
                    }
                }
            }
        };

        RequestSender sender = new RequestSender(activity);
        applyKeyReq.deviceId = AccountUtils.getOrCreateDeviceId(activity);
        sender.sendPost("/sdk/config/apply-key", applyKeyReq, callback);
    }

    /**
     * Limits automatic captcha fetches in sendVerificationCode and resets to 0 whenever a captcha
     * loads. The check 'captchaRetries <= 3' allows four fetches, at values 0 to 3, before it
     * gives up.
     */
    public int captchaRetries = 0;
    /**
     * Raised on every captcha request and reset to 0 whenever captchaLimited is false after a
     * result or error. It is reported as the attempt count in loginStart.
     */
    public int loginAttempts = 0;
    // 获取验证码的请求次数
    public int smsSendCount = 0, emailSendCount = 0;

    /**
     * Fetches an image captcha and stores its ticket and code for the next code send or password
     * login. A null tag fetches without any follow-up action, while "getCode" continues into
     * sendVerificationCode.
     */
    public void requestCaptcha(final String requestTag) {
        if (!isViewAttached()) {
            return;
        }

        loginAttempts ++;
        codeRequest.acquireCaptcha(getActivity(), new ApiCallback(getActivity(), requestTag, CaptchaRes.class) {

            @Override
            public void showError(BaseData data, String requestTag) {
                if (!isViewAttached()) {
                    return;
                }

                getActivity().hideLoading();
                // captchaLimited is read before this response can change it, so the counter is
                // reset based on the previous state.
                if (!captchaLimited) {
                    loginAttempts = 0;
                }
                // For code 400407, captchaLimited is set only in code mode. The end time from
                // errorExtend is saved under "key_captcha_limit_login" so it outlives this
                // presenter, and the captcha countdown is started from it.
                if (data.code == 400407) {
                    if (useVerifyCode)
                        captchaLimited = true;
                    if (data.errorExtend != null) {
                        // 保存验证码受控解除时间
                        BasePrefs prefs = AccountPrefs.getInstance(getActivity());
                        long endTime = data.errorExtend.getEndTime();
                        prefs.ensureEditor();
                        prefs.editor.putLong("key_captcha_limit_login", endTime);
                        prefs.flush();
                        startCaptchaLimitCountdown(data.errorExtend.getEndTime());
                    }
                } else {
                    super.showError(data, requestTag);
                }

                // The view is told about the failure for every error code, after the code-specific
                // handling above.
                view.onCaptchaFailed();
            }

            @Override
            public void onResult(int code, Object data, String reqTag) {
                CaptchaRes res = (CaptchaRes) data;
                if (!isViewAttached()) {
                    return;
                }
                getActivity().hideLoading();
                if (res != null) {
                    // Both values are kept for the next request; sendVerificationCode sends
                    // captchaCode unless the captcha input is visible.
                    captchaTicket = res.getCaptchaTicket();
                    captchaCode = res.getCaptchaCode();

                    if (useVerifyCode) {
                        // An empty captchaCode sets the limited flag in code mode and needCaptcha
                        // in password mode. For example, in code mode an empty code makes
                        // captchaLimited true, so loginAttempts is not reset below.
                        captchaLimited = TextUtils.isEmpty(captchaCode);
                    } else {
                        needCaptcha = TextUtils.isEmpty(captchaCode);
                    }

                    // Continues the send that found no ticket. This second call to
                    // sendVerificationCode raises smsSendCount again.
                    if ("getCode".equals(reqTag) && useVerifyCode) {
                        sendVerificationCode();
                    }

                    if (!captchaLimited) {
                        loginAttempts = 0;
                    }

                    // Shows the decoded captcha image and resets captchaRetries, so a later
                    // missing ticket gets a fresh set of four fetches.
                    view.showCaptcha(res.getCaptchaCode(), AccountUtils.decodeBase64Bitmap(res.getCaptchaBase64()));
                    captchaRetries = 0;
                }
            }

            @Override
            public void onRetry() {
                if (!isViewAttached()) {
                    return;
                }
                // A retry repeats the request with the same tag and raises loginAttempts again.
                requestCaptcha(requestTag);
            }

        });
    }

    // 登录请求开始时间
    public long requestStartTime;
    // 是否使用获取验证码登录
    public boolean useVerifyCode = true;

    /**
     * Sends an SMS or email code in a fixed order: count and report the send, check the network,
     * make sure a captcha ticket exists, build the request, attach the cached app hash, then post.
     */
    public void sendVerificationCode() {
        if (!isViewAttached()) {
            return;
        }
        final boolean phone = view.getType() == 3;
        // The counter is raised before the network and ticket checks, so a send that is stopped by
        // either still counts.
        smsSendCount ++;
        AthenaImpl.getInstance(getActivity()).getSmsCl(phone ? "Phone" : "Mail", smsSendCount);

        // 检查网络连接
        boolean networkAvailable = false;
        Context activityContext = getActivity();
        ConnectivityManager manager;
        if (activityContext != null && (manager = (ConnectivityManager) activityContext.getApplicationContext()
                .getSystemService("connectivity")) != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Network network = manager.getActiveNetwork();
                    if (network != null) {
                        NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
                        if (capabilities != null) {
                            networkAvailable = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                        }
                    }
                } else {
                    NetworkInfo info = manager.getActiveNetworkInfo();
                    networkAvailable = info != null && info.isConnected();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!networkAvailable) {
            NoNetworkDialog.DialogHolder.instance.showNoNetworkDialog(getActivity());
            return;
        }

        // From here every path hides the loader: the captcha branch hides it in its callbacks or
        // directly, and the request callbacks hide it on both results.
        getActivity().showLoading(getActivity().getString(R.string.xn_loading));

        // 先生成图形验证码
        if (TextUtils.isEmpty(captchaTicket)) {
            // Worked count: values 0 to 3 pass the check and each starts a fetch, and the fifth
            // missing-ticket call only hides the loader.
            if (captchaRetries <= 3) {
                captchaRetries ++;
                requestCaptcha("getCode");
            } else {
                getActivity().hideLoading();
            }
            return;
        }

        AcquireCodeReq req = new AcquireCodeReq();
        // The code typed by the user wins while the captcha input is visible; otherwise the
        // captchaCode from the last captcha response is sent.
        if (view.isCaptchaShown()) {
            req.setCaptchaCode(view.getCaptchaCode());
        } else {
            req.setCaptchaCode(captchaCode);
        }
        req.setCaptchaTicket(captchaTicket);
        if (phone) {
            // Phone accounts are sent as country code, dash and number. For example, code "86"
            // with account "5551234" becomes "86-5551234".
            req.setPhone(getCountryCode() + "-" + view.getAccount());
        } else {
            req.setEmail(view.getAccount());
            emailSendCount ++;
        }

        // The hash is worked out once and cached in googleHashCode for the life of the presenter.
        if (TextUtils.isEmpty(googleHashCode)) {
            Context context = getActivity().getApplicationContext();
            String packageName = null;
            List<String> hashList = new ArrayList<String>();
            try {
                Signature[] signatures;
                packageName = context.getPackageName();
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(
                        packageName, PackageManager.GET_SIGNATURES);
                signatures = packageInfo.signatures;
                for (Signature signature : signatures) {
                    // The digest input is the package name, a space and the signature's character
                    // string.
                    String appInfo = signature.toCharsString();
                    appInfo = packageName + " " + appInfo;
                    String hashString = null;
                    try {
                        // 获取应用签名信息的SHA-256校验码，Base64处理
                        MessageDigest msgDigest = MessageDigest.getInstance("SHA-256");
                        msgDigest.update(appInfo.getBytes(StandardCharsets.UTF_8));
                        byte[] digest = msgDigest.digest();
                        // The first 9 of the 32 digest bytes are kept. 9 bytes are 72 bits, which
                        // encode to 12 Base64 characters, and the first 11 of those are kept
                        // below.
                        byte[] truncatedArray = Arrays.copyOfRange(digest, 0, 9);
                        String encodedStr = Base64.encodeToString(truncatedArray, 3);
                        int NUMBER_BASE64 = 11;
                        hashString = encodedStr.substring(0, NUMBER_BASE64);
                    } catch (NoSuchAlgorithmException e) {}

                    if (hashString != null) {
                        hashList.add(String.format("%s", hashString));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only the first signature's hash is used. If none could be computed, the field stays
            // unset and the request carries that value.
            if (hashList.size() > 0) {
                googleHashCode = hashList.get(0);
            }
        }
        req.setGoogleHashCode(googleHashCode);

        codeRequest.acquireCode(getActivity(), req, new ApiCallback(getActivity(), AcquireCodeRes.class) {

            @Override
            public void showError(BaseData data, String requestTag) {
                if (!isViewAttached()) {
                    return;
                }
                final boolean phone = view.getType() == 3;
                AthenaImpl.getInstance(getActivity()).getSmsResult(0, String.valueOf(data.code), phone ? "Phone" : "Mail", smsSendCount);

                getActivity().hideLoading();
                // Every failure fetches a new captcha with a null tag, so the fresh ticket does
                // not trigger another send by itself.
                requestCaptcha(null);

                // Codes 400408, 400409 and 400100 get their own view messages and analytics; any
                // other code uses the default error handling.
                switch (data.code) {
                    case 400408:
                        AthenaImpl.getInstance(getActivity()).smsExceedShow(phone ? "Phone" : "Mail");

                        view.showDailyLimit();
                        break;
                    case 400409:
                        AthenaImpl.getInstance(getActivity()).smsExceedShow(phone ? "Phone" : "Mail");
                        view.showMonthlyLimit();
                        break;
                    case 400100:
                        AthenaImpl.getInstance(getActivity()).picVerifyWrongShow();
                        view.showCodeCaptchaError();
                        break;
                    default:
                        super.showError(data, requestTag);
                        break;
                }
            }

            @Override
            public void onResult(int code, Object data, String requestTag) {
                if (!isViewAttached()) {
                    return;
                }

                getActivity().hideLoading();
                // Clearing the ticket after a successful send means the next send has to pass the
                // captcha gate again.
                captchaTicket = null;
                final boolean phone = view.getType() == 3;
                AthenaImpl.getInstance(getActivity()).smsSentShow(phone ? "Phone" : "Mail");
                AthenaImpl.getInstance(getActivity()).getSmsResult(1, "", phone ? "Phone" : "Mail", smsSendCount);

                view.onSmsCodeSent();
            }

            @Override
            public void onRetry() {
                if (!isViewAttached()) {
                    return;
                }
                // A retry reruns the whole method, so the send counters and analytics are raised
                // once more.
                sendVerificationCode();
            }

        });
    }

    /**
     * The duration is the end time minus now, so an end time in the past or the present does
     * nothing and leaves the view as it is. For example, an end time 90000 ms ahead runs a 90 s
     * countdown that reports the remaining milliseconds on each tick.
     */
    public void startPwdLimitCountdown(long endTimeMillis) {
        long durationMillis = endTimeMillis - System.currentTimeMillis();
        if (durationMillis > 0) {
            // Both countdowns are stopped first, so a running captcha countdown does not keep
            // updating the view alongside this one.
            cancelCountdowns();

            pwdLimitCountdown = new CountdownHelper(new CountdownHelper.CountdownListener() {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (!isViewAttached()) {
                        return;
                    }

                    view.setPwdLimitCountdown(true, millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    if (!isViewAttached()) {
                        return;
                    }

                    view.setPwdLimitCountdown(false, 0L);
                }
            });

            // The duration must be set before start, because the helper is created without it.
            pwdLimitCountdown.duration = durationMillis;
            pwdLimitCountdown.start();
        }
    }

    /**
     * Same as the password countdown, but it drives the view's captcha lockout display, and it
     * also stops both countdowns first.
     */
    public void startCaptchaLimitCountdown(long endTimeMillis) {
        long durationMillis = endTimeMillis - System.currentTimeMillis();
        if (durationMillis > 0) {
            cancelCountdowns();

            captchaLimitCountdown = new CountdownHelper(new CountdownHelper.CountdownListener() {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (!isViewAttached()) {
                        return;
                    }
                    view.setCaptchaLimitCountdown(true, millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    if (!isViewAttached()) {
                        return;
                    }
                    view.setCaptchaLimitCountdown(false, 0L);
                }
            });

            captchaLimitCountdown.duration = durationMillis;
            captchaLimitCountdown.start();
        }
    }

    /**
     * Stops whichever helpers exist but keeps the references, so the isXCountingDown checks read
     * their running flag afterwards.
     */
    public void cancelCountdowns() {
        if (pwdLimitCountdown != null) {
            pwdLimitCountdown.stop();
        }
        if (captchaLimitCountdown != null) {
            captchaLimitCountdown.stop();
        }
    }

    public boolean isPwdLimitCountingDown() {
        // Returns false when this countdown was never started.
        return pwdLimitCountdown != null && pwdLimitCountdown.running;
    }

    public boolean isCaptchaLimitCountingDown() {
        return captchaLimitCountdown != null && captchaLimitCountdown.running;
    }

    /**
     * 获取隐私政策
     */
    public void getPolicy(final String requestTag) {
        if (!isViewAttached()) {
            return;
        }

        // The loader is hidden in onResult; a retry through onRetry calls this method again and
        // shows it once more.
        getActivity().showLoading(getActivity().getString(R.string.xn_loading));

        LoginActivity activity = getActivity();
        String language = AccountUtils.getLanguage(getActivity());
        // The policy type depends on the host package name: one fixed package gets "palmId" and
        // every other gets "sdk".
        String type = TextUtils.equals(getActivity().getPackageName(), "tech.palm.id") ? "palmId" : "sdk";

        ApiCallback callback = new ApiCallback(getActivity(), requestTag, PolicyRes.class) {

            @Override
            public void onResult(int code, Object data, String requestTag) {
                PolicyRes res = (PolicyRes) data;
                if (!isViewAttached()) {
                    return;
                }
                getActivity().hideLoading();
                view.onPolicyLoaded(res, requestTag);
            }

            @Override
            public void onRetry() {
                if (!isViewAttached()) {
                    return;
                }
                getPolicy(requestTag);
            }
        };

        RequestSender sender = new RequestSender(activity);
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        // Plus signs in the language tag become dashes, so "en+US" is sent as "en-US".
        params.put("language", language.replaceAll("\\+", "-"));
        params.put("brand", BrandUtils.getLegalPathSegment());

        sender.sendGet("/app/policy/get", params, callback);
    }

    public LogoutRequest logoutRequest;

    public boolean finishWithResult;

    /**
     * 申请第三方登录令牌
     * @param loginType 第三方登录类型
     */
    public void applyThirdToken(final int loginType) {
        if (!isViewAttached()) {
            return;
        }

        final Context context = getActivity();
        getActivity().showLoading(context.getString(R.string.xn_loading_verify_account));

        // The token request carries the package name, the signature MD5, the device id and the
        // current time.
        ApplyTokenReq req = new ApplyTokenReq();
        req.setPkgName(context.getPackageName());
        req.setSign(AccountUtils.getSignatureMd5(context));
        req.setDeviceId(AccountUtils.getOrCreateDeviceId(context));
        req.setApplyTime(System.currentTimeMillis());

        try {
            ApiCallback callback = new ApiCallback(context, ApplyTokenRes.class) {

                @Override
                public void showError(BaseData data, String requestTag) {
                    if (!isViewAttached()) {
                        return;
                    }
                    super.showError(data, requestTag);
                }

                @Override
                public void onResult(int code, Object data, String requestTag) {
                    ApplyTokenRes res = (ApplyTokenRes) data;
                    if (isViewAttached()) {
                        getActivity().hideLoading();
                        // A null response body is shown as a network error; otherwise the token
                        // and the requested loginType go to the view to start the provider's
                        // authorization.
                        if (res == null) {
                            getActivity().showToast(context.getString(R.string.xn_net_unavailable));
                        } else {
                            view.openThirdPartyAuth(loginType, res.getToken());
                        }
                    }
                }

                @Override
                public void onRetry() {
                    if (!isViewAttached()) {
                        return;
                    }
                    applyThirdToken(loginType);
                }
            };

            new RequestSender(context).sendPost("/app/third-accessor/apply", req, callback);
        } catch (Exception e) {
            // If building or sending the request throws, the error is logged, and the loader is
            // swapped for the same network toast when the view is still attached.
            Log.d("com.palm.id.log", Log.getStackTraceString(e));

            if (!isViewAttached()) {
                return;
            }

            getActivity().hideLoading();
            getActivity().showToast(getActivity().getString(R.string.xn_net_unavailable));
        }
    }

    /**
     * Cached result of the signature hash computed in sendVerificationCode and reused on every
     * later send.
     */
    public String googleHashCode;
    // 登录请求次数
    public int loginRequestCount;

    /**
     * 第三方账号登录
     */
    public void thirdPartyLogin(final int loginType, final String token) {
        if (!isViewAttached()) {
            return;
        }

        final Context context = getActivity();
        getActivity().showLoading(context.getString(R.string.xn_loading_verify_account));

        ThirdLoginReq req = new ThirdLoginReq();
        req.setToken(token);
        // Three provider constants map to their short labels, and any other loginType uses the
        // last label. The label is used for both loginStart and loginEnd.
        final String channel = LoginThird.FACEBOOK_TYPE == loginType ? "FB" : LoginThird.LINE_TYPE == loginType ? "LN" : LoginThird.VK_TYPE == loginType ? "VK" : "Google";
        int emailCount = emailSendCount;
        AthenaImpl.getInstance(getActivity()).loginStart(channel, loginAttempts,
            smsSendCount - emailCount, emailCount);
        try {
            ApiCallback callback = new ApiCallback(context, LoginRes.class) {

                @Override
                public void showError(BaseData data, String requestTag) {

                    if (!isViewAttached()) {
                        return;
                    }
                    super.showError(data, requestTag);
                    // loginEnd reports failure with the server code and the time elapsed since
                    // requestStartTime.
                    AthenaImpl.getInstance(getActivity()).loginEnd(channel, 0, String.valueOf(data.code), System.currentTimeMillis() - requestStartTime);
                }

                @Override
                public void onResult(int code, Object data, String requestTag) {
                    LoginRes res = (LoginRes) data;
                    if (isViewAttached()) {
                        AthenaImpl.getInstance(getActivity()).loginEnd(channel, 1, "", System.currentTimeMillis() - requestStartTime);
                        getActivity().hideLoading();
                        if (res == null || res.account == null) {
                            getActivity().showToast(context.getString(R.string.xn_net_unavailable));
                        } else {
                            // Third-party logins store their provider type with an empty account
                            // and credential type 0, so the last-login record names the provider
                            // and no account.
                            saveLoginResult(LoginPresenter.this, res, loginType, "", 0);
                            view.onAccountLoaded(res.account);
                            view.onLoginSuccess(res.token.eventType, res);
                        }
                    }
                }

                @Override
                public void onRetry() {
                    if (!isViewAttached()) {
                        return;
                    }
                    thirdPartyLogin(loginType, token);
                }
            };

            new RequestSender(context).sendPost("/app/third-accessor/login", req, callback);
        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));

            if (!isViewAttached()) {
                return;
            }

            getActivity().hideLoading();
            getActivity().showToast(getActivity().getString(R.string.xn_net_unavailable));
        }
    }

    /**
     * Shared between requestCaptcha, sendVerificationCode and the password login: the ticket and
     * code come from the latest captcha result.
     */
    public boolean captchaLimited;
    public String captchaTicket, captchaCode;

    /**
     * Set when a password-mode captcha arrives without a code, or when a password-login error
     * reports that a captcha is needed.
     */
    public boolean needCaptcha;

    public boolean needsCaptchaCheck() {
        // A captcha is required if either the local flag is set or the cloud configuration enables
        // it.
        return needCaptcha || CloudConfigRes.captureOpen(getActivity());
    }

    /**
     * 请求验证码登录
     */
    public final void loginByVerificationCode() {
        if (!isViewAttached()) {
            return;
        }

        // 检查网络连接
        boolean networkAvailable = false;
        Context activityContext = getActivity();
        ConnectivityManager manager;
        if (activityContext != null && (manager = (ConnectivityManager) activityContext.getApplicationContext()
                .getSystemService("connectivity")) != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Network network = manager.getActiveNetwork();
                    if (network != null) {
                        NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
                        if (capabilities != null) {
                            networkAvailable = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                        }
                    }
                } else {
                    NetworkInfo info = manager.getActiveNetworkInfo();
                    networkAvailable = info != null && info.isConnected();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!networkAvailable) {
            NoNetworkDialog.DialogHolder.instance.showNoNetworkDialog(getActivity());
            // Unlike the password branch of login(), this no-network path also reports
            // networkInvalidShow to analytics.
            AthenaImpl.getInstance(getActivity()).networkInvalidShow();
            return;
        }

        int emailCount = this.emailSendCount;
        AthenaImpl.getInstance(getActivity()).loginStart(getLoginType(), loginAttempts,
                smsSendCount - emailCount, emailCount);
        getActivity().showLoading(getActivity().getString(R.string.xn_loading_verify_account));

        LoginByCodeReq loginReq = new LoginByCodeReq();
        loginReq.setExtraInfo(1);
        final String account;
        // The same account string is sent and later stored by saveLoginResult, so the saved record
        // matches the phone or email that was used to log in.
        if (view.getType() == 3) {
            account = getCountryCode() + "-" + view.getAccount();
            loginReq.setPhone(account);
        } else {
            account = view.getAccount();
            loginReq.setEmail(account);
        }
        // The code the user typed is sent as it is; no captcha travels with this request.
        loginReq.setVerificationCode(view.getSmsCode());

        try {
            Log.d("com.palm.id.log", "loginByVerificationCode");

            LoginActivity activity = getActivity();
            ApiCallback callback = new ApiCallback(getActivity(), LoginRes.class) {

                @Override
                public void onRetry() {
                    if (!isViewAttached()) {
                        return;
                    }
                    loginByVerificationCode();
                }

                @Override
                public void showError(BaseData data, String requestTag) {
                    if (!isViewAttached()) {
                        return;
                    }

                    AthenaImpl.getInstance(getActivity()).loginEnd(getLoginType(), 0, String.valueOf(data.code), System.currentTimeMillis() - requestStartTime);
                    getActivity().hideLoading();
                    // Every failure fetches a new captcha with a null tag before the code-specific
                    // message is shown.
                    requestCaptcha(null);

                    switch (data.code) {
                        case 400100:
                            view.showCodeError();
                            break;
                        // 400410 shows the code error and the limit notice together.
                        case 400410:
                            view.showCodeError();
                            view.showCodeLimit();
                            break;
                        default:
                            super.showError(data, requestTag);
                            break;
                    }
                }

                @Override
                public void onResult(int code, Object data, String requestTag) {
                    LoginRes res = (LoginRes) data;
                    if (isViewAttached()) {
                        getActivity().hideLoading();
                        AthenaImpl.getInstance(getActivity()).loginEnd(getLoginType(), 1, "", System.currentTimeMillis() - requestStartTime);
                        if (res == null || res.account == null) {
                            getActivity().showToast(getActivity().getString(R.string.xn_net_unavailable));
                        } else {
                            // Login type 0 with credential type 0 marks a code login in the stored
                            // record; the password path uses 1.
                            saveLoginResult(LoginPresenter.this, res, 0, account, 0);
                            view.onAccountLoaded(res.account);
                            view.onLoginSuccess(res.token.eventType, res);
                        }
                    }
                }
            };

            // clientId is filled in after the callback is built but before sending, so the request
            // always carries it.
            loginReq.setClientId(AppConfig.INSTANCE.clientId);
            new RequestSender(activity).sendPost("/sdk/login/login-by-verificationcode", loginReq, callback);
        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
            getActivity().hideLoading();
        }
    }

    /**
     * 请求密码验证登录
     */
    public final void loginByPasswordWithCaptcha() {
        try {
            LoginCaptchaReq loginReq = new LoginCaptchaReq();
            final String account;
            // The typed captcha and the stored ticket go out together; both can be empty if no
            // captcha has been fetched or shown.
            loginReq.captchaCode = view.getCaptchaCode();
            loginReq.captchaTicket = captchaTicket;
            loginReq.extraInfo = 1;

            // Type 3 sends the country-prefixed phone, type 2 sends email, and any other type
            // sends a username.
            if (view.getType() == 3) {
                account = getCountryCode() + "-" + view.getAccount();
                loginReq.phone = account;
            } else if (view.getType() == 2) {
                account = view.getAccount();
                loginReq.email = account;
            } else {
                account = view.getAccount();
                loginReq.username = account;
            }

            // The password is RSA-encrypted with the embedded public key before it is put in the
            // request, so the plain password is never placed in loginReq.
            loginReq.password = AccountUtils.rsaEncrypt(view.getPassword(),
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC591VlH9xM+TZYuWM4WZnxKYryc6xrGWco+jDFRfMNyLmET3bcEPnaCkZNcuVxjFvofiXfN4yNXFFY7iSysLzZ5GdnvAwYne8ONRxJuX2ixvMYduBhaPj2AAfEHZ6H3yo2kV6q8CX3CGzmLkz8pDPia9wmafjXSxObaPFgOEF0GwIDAQAB");

            Log.d("com.palm.id.log", "loginByPwdWithCaptcha");

            LoginActivity activity = getActivity();
            ApiCallback callback = new ApiCallback(getActivity(), LoginRes.class) {

                @Override
                public void showError(BaseData data, String requestTag) {

                    if (!isViewAttached()) {
                        return;
                    }

                    AthenaImpl.getInstance(getActivity()).loginEnd(getLoginType(), 0, String.valueOf(data.code), System.currentTimeMillis() - requestStartTime);
                    getActivity().hideLoading();

                    // 服务端要求图形验证码时，刷新验证码
                    ErrorExtend errorExtend = data.errorExtend;
                    // The captcha flag is handled before the switch, so a response can both bring
                    // up a new captcha and show its code-specific message.
                    if (errorExtend != null && errorExtend.needCaptcha) {
                        needCaptcha = true;
                        view.showCaptchaInput();
                        requestCaptcha(null);
                    }
                    switch (data.code) {
                        case 400100:
                            view.showPwdCaptchaError();
                            break;
                        case 400003:
                        case 400000:
                            view.showAccountPwdError();
                            break;
                        // The end time is saved under "key_login_pwd_limit" before the countdown
                        // starts, so the lockout can be restored after the presenter is gone.
                        case 400411:
                            if (data.errorExtend != null) {
                                // 保存密码登录受控解除时间
                                BasePrefs prefs = AccountPrefs.getInstance(getActivity());
                                long endTime = data.errorExtend.getEndTime();
                                prefs.ensureEditor();
                                prefs.editor.putLong("key_login_pwd_limit", endTime);
                                prefs.flush();
                                startPwdLimitCountdown(data.errorExtend.getEndTime());
                            }
                            break;
                        // An account lock only shows its end time in the view; unlike 400411
                        // nothing is saved or counted down.
                        case 400002:
                            ErrorExtend limitExtend = data.errorExtend;
                            if (limitExtend != null) {
                                view.showAccountLocked(limitExtend.getEndTime());
                            }
                            break;
                        default:
                            super.showError(data, requestTag);
                            break;
                    }

                }

                @Override
                public void onResult(int code, Object data, String requestTag) {
                    final LoginRes res = (LoginRes) data;
                    if (isViewAttached()) {
                        AthenaImpl.getInstance(getActivity()).loginEnd(getLoginType(), 1, "", System.currentTimeMillis() - requestStartTime);
                        getActivity().hideLoading();
                        if (res == null || res.account == null) {
                            getActivity().showToast(getActivity().getString(R.string.xn_net_unavailable));
                        } else {
                            // Credential type 1 marks a password login in the stored last request.
                            saveLoginResult(LoginPresenter.this, res, 0, account, 1);
                            view.onAccountLoaded(res.account);
                            view.onLoginSuccess(res.token.eventType, res);
                        }
                    }
                }

                @Override
                public void onRetry() {
                    if (!isViewAttached()) {
                        return;
                    }
                    loginByPasswordWithCaptcha();
                }
            };

            loginReq.clientId = AppConfig.INSTANCE.clientId;
            RequestSender sender = new RequestSender(activity);
            // The same CipherParams instance is attached to the callback and used by
            // CommReq.generateReq to wrap loginReq, so both sides of the call share it.
            CipherParams cipherParams = AccountManager.Holder.INSTANCE.getCipherParams();
            callback.session = cipherParams;
            sender.sendPost("/sdk/login/login-by-password-with-captcha-crypt", CommReq.generateReq(activity,
                    cipherParams, loginReq), callback);
        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));

            if (!isViewAttached()) {
                return;
            }

            getActivity().hideLoading();
            getActivity().showToast(getActivity().getString(R.string.xn_net_unavailable));
        }
    }

    public boolean isTestMode() {
        return false;
    }

    public final LoginActivity getActivity() {
        // Every presenter method relies on this cast, so the view's context must be a
        // LoginActivity; any other context throws ClassCastException.
        return (LoginActivity) view.getContext();
    }

    public boolean loginTimedOut;

    /**
     * 保存登录结果
     * @param res 登录结果
     * @param loginType 登录类型
     * @param account 账号
     * @param credentialType 凭证类型
     */
    public static void saveLoginResult(LoginPresenter presenter,
                                       LoginRes res, int loginType, String account, int credentialType) {
        // Tokens are saved first, before the preference writes that mark the user as logged in.
        AccountManager.Holder.INSTANCE.saveToken(presenter.getActivity(), res.token.accessToken, res.token.refreshToken);
        AccountPrefs prefs = AccountPrefs.getInstance(presenter.getActivity());

        // The record is compact JSON such as {"lt":0,"ac":"86-5551234","ct":1}; if building it
        // throws, an empty string is stored instead.
        String lastRequest = "";
        try {
            lastRequest = new JSONObject().put("lt", loginType)
                    .put("ac", account).put("ct", credentialType).toString();
        } catch (Exception e) {
        }
        prefs.ensureEditor();
        prefs.editor.putString("last_login_req", lastRequest);
        prefs.setLoggedIn(true);
        prefs.setRefreshTime(System.currentTimeMillis());
        // 手机号登录时保存国家信息
        if (loginType == 0 && presenter.view.getType() == 3) {
            String countryCode = presenter.getCountryCode();
            prefs.ensureEditor();
            prefs.editor.putString("country_code", countryCode);
            String countryName = presenter.countryName;
            prefs.ensureEditor();
            prefs.editor.putString("country_name", countryName);
        }
        // A single flush writes the last request, the login flag, the refresh time and any country
        // values together.
        prefs.flush();

    }

}
