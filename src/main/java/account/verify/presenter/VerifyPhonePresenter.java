/*
 * Drives the phone side of the verification flow in three steps: fetch a captcha, send an SMS
 * code, then verify the typed code. requestCaptcha stores a captcha ticket that requestSmsCode
 * sends with the captcha answer. requestSmsCode keeps the returned ticket in memory and in
 * preferences, and verifyCode needs that ticket, so the calls run in this order. Each network
 * reply arrives through an ApiCallback subclass that returns early once the view has detached. The
 * country code is resolved lazily, cached in countryCode and prefixed to the phone number in both
 * requests.
 */
package account.verify.presenter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.Base64;

import app.account.api.VerificationCodeRequest;
import app.account.widget.CountdownHelper;
import app.auth.request.ApiCallback;
import app.prefs.AccountPrefs;
import app.prefs.BasePrefs;
import account.util.AccountUtils;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.model.data.AcquireCodeReq;
import com.transsion.xuanniao.account.model.data.AcquireCodeRes;
import com.transsion.xuanniao.account.model.data.CaptchaRes;
import com.transsion.xuanniao.account.model.data.CountryData;
import com.transsion.xuanniao.account.model.data.VerifyCodeReq;
import com.transsion.xuanniao.account.model.data.VerifyCodeRes;
import com.transsion.xuanniao.account.verify.view.VerifyPhoneActivity;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

public class VerifyPhonePresenter extends BasePresenter<VerifyPhoneView> {

    public CountryData countryData;
    public String countryCode, countryName;
    public VerificationCodeRequest apiRequester = new VerificationCodeRequest("RESET_PASSWORD");
    /**
     * Set by each successful captcha fetch and sent with the next SMS code request. It stays null
     * until the first captcha arrives.
     */
    public String captchaTicket;
    public CountdownHelper countdownTimer;
    /**
     * Ticket from the last successful SMS code request, also saved as sms_ticket. verifyCode falls
     * back to the saved copy when this field is empty.
     */
    public String ticket;
    /**
     * App hash for the SMS Retriever. It is computed on the first SMS request and reused after
     * that.
     */
    public String googleHashCode;

    /**
     * Casts the view's context, so it throws ClassCastException if the view is not hosted by a
     * VerifyPhoneActivity.
     */
    public final VerifyPhoneActivity getActivity() {
        return (VerifyPhoneActivity) view.getContext();
    }

    public void requestCaptcha() {
        apiRequester.acquireCaptcha(getActivity(), new ApiCallback(getActivity(), CaptchaRes.class) {
            @Override
            public void onResult(int requestId, Object result, String url) {
                CaptchaRes res = (CaptchaRes) result;
                if (!isViewAttached()) return;
                getActivity().hideLoading();
                captchaTicket = res.getCaptchaTicket();
                view.showCaptcha(AccountUtils.decodeBase64Bitmap(res.getCaptchaBase64()));
            }

            @Override
            public void showError(BaseData data, String url) {
                if (!isViewAttached()) return;
                getActivity().hideLoading();
                // Code 400407 carries an end time for a captcha limit. That time is saved under
                // key_captcha_limit_reset_pwd and drives the countdown. A 400407 without
                // errorExtend gets only the captcha refresh below.
                if (data.code == 400407) {
                    if (data.errorExtend != null) {
                        BasePrefs prefs = AccountPrefs.getInstance(getActivity());
                        long endTime = data.errorExtend.getEndTime();
                        prefs.ensureEditor();
                        prefs.editor.putLong("key_captcha_limit_reset_pwd", endTime);
                        prefs.flush();
                        startCountdown(data.errorExtend.getEndTime());
                    }
                } else {
                    super.showError(data, url);
                }
                view.refreshCaptcha();
            }

            @Override
            public void onRetry() {
                if (!isViewAttached()) return;
                requestCaptcha();
            }
        });
    }

    // 处理 Captcha 倒计时的startCountdown方法
    public void startCountdown(long endTime) {
        // Remaining time in milliseconds: an end time 60000 ms from now gives 60000. An end time
        // already passed returns before touching any running timer.
        long duration = endTime - System.currentTimeMillis();
        if (duration <= 0) return;
        // Stopping the old timer first keeps two timers from ticking into the same view.
        if (null != countdownTimer) {
            countdownTimer.stop();
        }
        countdownTimer = new CountdownHelper(new CountdownHelper.CountdownListener() {
            @Override
            public void onTick(long durationMillis) {
                if (!isViewAttached()) return;
                view.updateCountdown(true, durationMillis);
            }

            @Override
            public void onFinish() {
                if (!isViewAttached()) return;
                view.updateCountdown(false, 0);
            }
        });
        countdownTimer.duration = duration;
        countdownTimer.start();
    }

    public void requestSmsCode() {
        getActivity().showLoading(getActivity().getString(R.string.xn_loading));
        AcquireCodeReq req = new AcquireCodeReq();
        req.setCaptchaCode(view.getCaptchaCode());
        req.setCaptchaTicket(captchaTicket);
        // Country code and number joined by a hyphen. verifyCode and the logged-in check in
        // PhoneSmsInputListener use the same form.
        req.setPhone(getCountryCode() + "-" + view.getPhoneNumber());
        // The hash is computed only while none is cached. If it cannot be derived, the field stays
        // null and the next call tries again.
        if (TextUtils.isEmpty(googleHashCode)) {
            // 计算 SMS Retriever 使用的应用哈希：SHA-256("包名 签名") 前 9 字节的 Base64 前 11 位
            Context appContext = getActivity().getApplicationContext();
            ArrayList<String> hashCodes = new ArrayList<>();
            try {
                String packageName = appContext.getPackageName();
                Signature[] signatures = appContext.getPackageManager()
                        .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
                for (Signature signature : signatures) {
                    String appInfo = packageName + " " + signature.toCharsString();
                    String hash;
                    try {
                        MessageDigest digest = MessageDigest.getInstance("SHA-256");
                        digest.update(appInfo.getBytes(StandardCharsets.UTF_8));
                        // Nine digest bytes are 72 bits, which Base64 without padding writes as 12
                        // characters. Keeping 11 gives the 11-character hash the SMS Retriever
                        // matches against.
                        hash = Base64.encodeToString(Arrays.copyOfRange(digest.digest(), 0, 9),
                                Base64.NO_PADDING | Base64.NO_WRAP).substring(0, 11);
                    } catch (NoSuchAlgorithmException e) {
                        hash = null;
                    }
                    if (hash != null) {
                        hashCodes.add(String.format("%s", hash));
                    }
                }
            } catch (Exception e) {
                // A failure reading package info leaves the list empty, so the request goes out
                // with a null hash.
                e.printStackTrace();
            }
            if (hashCodes.size() > 0) {
                googleHashCode = hashCodes.get(0);
            }
        }
        req.setGoogleHashCode(googleHashCode);
        apiRequester.acquireCode(getActivity(), req, new ApiCallback(getActivity(), AcquireCodeRes.class) {
            @Override
            public void onResult(int code, Object result, String url) {
                AcquireCodeRes res = (AcquireCodeRes) result;
                if (!isViewAttached()) return;
                getActivity().hideLoading();
                view.onCodeSent();
                // The ticket is kept in memory and in preferences so verifyCode can still find it
                // if this field is empty later.
                ticket = res.getTicket();
                BasePrefs prefs = AccountPrefs.getInstance(getActivity());
                prefs.ensureEditor();
                prefs.editor.putString("sms_ticket", ticket);
                prefs.flush();
                // Sending is turned off once a code is out. Within this presenter, only the 400000
                // branch below turns it back on, and only for a user who is not logged in.
                view.setSendEnabled(false);
            }

            @Override
            public void showError(BaseData data, String url) {
                if (!isViewAttached()) return;
                getActivity().hideLoading();
                // Every branch except 400408 and 400409 also fetches a fresh captcha, so the user
                // has a new one to answer.
                if (data.code == 400408) {
                    view.onAccountExists();
                } else if (data.code == 400409) {
                    view.onAccountNotFound();
                } else if (data.code == 400100) {
                    view.onInvalidCaptcha();
                    requestCaptcha();
                } else if (data.code == 400000) {
                    // Code 400000 is split on the AccountPrefs login flag. Logged-in users see the
                    // password-exists message, and everyone else gets the send button back.
                    if (AccountPrefs.getInstance(getActivity()).isLoggedIn()) {
                        view.showPasswordExists();
                    } else {
                        view.setSendEnabled(true);
                    }
                    requestCaptcha();
                } else {
                    super.showError(data, url);
                    requestCaptcha();
                }
            }

            @Override
            public void onRetry() {
                if (!isViewAttached()) return;
                requestSmsCode();
            }
        });
    }

    public void verifyCode() {
        // An empty in-memory ticket falls back to the saved sms_ticket. With neither, the code is
        // reported invalid and no request is made.
        if (TextUtils.isEmpty(ticket)) {
            BasePrefs prefs = AccountPrefs.getInstance(getActivity());
            ticket = prefs.prefs.getString("sms_ticket", "");
            if (TextUtils.isEmpty(ticket)) {
                view.onVerifyCodeInvalid();
                return;
            }
        }

        getActivity().showLoading(getActivity().getString(R.string.xn_loading_verify_account));
        VerifyCodeReq req = new VerifyCodeReq();
        req.setPhone(getCountryCode() + "-" + view.getPhoneNumber());
        req.setTicket(ticket);
        req.setVerificationCode(view.getVerificationCode());
        try {
            apiRequester.verifyCode(getActivity(), req, new ApiCallback(getActivity(), VerifyCodeRes.class) {
                @Override
                public void onResult(int requestId, Object result, String url) {
                    if (!isViewAttached()) return;
                    view.onVerifySuccess();
                }

                @Override
                public void showError(BaseData data, String url) {
                    if (!isViewAttached()) return;
                    getActivity().hideLoading();
                    // Code 400100 marks a wrong code. Other errors use the default ApiCallback
                    // handling.
                    if (data.code == 400100) {
                        view.onVerifyCodeInvalid();
                    } else {
                        super.showError(data, url);
                    }
                }

                @Override
                public void onRetry() {
                    if (!isViewAttached()) return;
                    verifyCode();
                }
            });
        } catch (Exception e) {
            // Only an exception thrown while starting the request lands here. It clears the
            // loading indicator and shows the network-unavailable toast.
            e.printStackTrace();
            // show toast
            getActivity().hideLoading();
            getActivity().showToast(getActivity().getString(R.string.xn_net_unavailable));
        }
    }

    /**
     * Resolves the country code once, from the loaded country list when there is one, and caches
     * it. An empty result is retried on the next call.
     */
    public String getCountryCode() {
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = CountryData.getCountryCode(view.getContext(), countryData != null ? countryData.countries : null);
        }
        return countryCode;
    }

    /**
     * Same lookup as getCountryCode, but adds a plus sign for display: 44 becomes +44. A null or
     * empty code is returned unchanged.
     */
    public String getFormattedCountryCode() {
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = CountryData.getCountryCode(view.getContext(), countryData != null ? countryData.countries : null);
        }

        if (TextUtils.isEmpty(countryCode)) {
            return countryCode;
        } else {
            return "+" + countryCode;
        }
    }
}
