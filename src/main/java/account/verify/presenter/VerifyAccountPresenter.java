/*
 * Drives captcha-gated verification of an account that is either a phone number or an email, for a
 * VerifyAccountActivity screen. requestCaptcha stores a captcha ticket, requestVerifyCode sends
 * the typed captcha, that ticket and the account to get a code ticket, and verifyCode submits that
 * ticket with the received code, so the three run in that order and share the captchaTicket and
 * ticket fields. Phone accounts get a country code resolved lazily from countryData and a hash
 * derived from the app's signing certificate. A captcha end time from the server is persisted and
 * shown through startCountdown.
 */
package account.verify.presenter;

import account.util.AccountUtils;

import app.account.api.VerificationCodeRequest;
import app.account.widget.CountdownHelper;
import app.auth.request.ApiCallback;
import app.prefs.AccountPrefs;
import app.prefs.BasePrefs;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.Base64;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.model.data.AcquireCodeReq;
import com.transsion.xuanniao.account.model.data.AcquireCodeRes;
import com.transsion.xuanniao.account.model.data.CaptchaRes;
import com.transsion.xuanniao.account.model.data.CountryData;
import com.transsion.xuanniao.account.model.data.VerifyCodeReq;
import com.transsion.xuanniao.account.model.data.VerifyCodeRes;
import com.transsion.xuanniao.account.verify.view.VerifyAccountActivity;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

public class VerifyAccountPresenter extends BasePresenter<VerifyAccountView> {

    /**
     * Built once with the "VERIFY" argument and used for every request in this flow.
     */
    public VerificationCodeRequest requester = new VerificationCodeRequest("VERIFY");
    public String captchaTicket;
    /**
     * Cached result of getCountryCode; once non-empty it is reused and countryData is no longer
     * consulted.
     */
    public String countryCode;
    /**
     * Filled by VerifyAccountCountryCallback; while it is null, getCountryCode passes null
     * countries to CountryData.getCountryCode.
     */
    public CountryData countryData;

    /**
     * Set by the last successful requestVerifyCode and sent by verifyCode; this flow does not
     * write it to preferences.
     */
    public String ticket;
    public CountdownHelper countdownTimer;
    /**
     * Computed on the first phone request and reused afterwards; if no hash could be made it stays
     * null and is computed again on the next phone request.
     */
    public String googleHash;


    public void requestCaptcha() {
        requester.acquireCaptcha(getActivity(), new ApiCallback(getActivity(), CaptchaRes.class) {

            @Override
            public void onRetry() {
                if (!isViewAttached()) return;
                requestCaptcha();
            }

            @Override
            public void showError(BaseData baseData, String str) {
                if (!isViewAttached()) return;
                getActivity().hideLoading();
                // Same limit handling as the reset flow but under "key_captcha_limit_verify", so
                // each flow keeps its own stored end time.
                if (baseData.code == 400407) {
                    if (baseData.errorExtend != null) {
                        BasePrefs prefs = AccountPrefs.getInstance(getActivity());
                        long endTime = baseData.errorExtend.getEndTime();
                        prefs.ensureEditor();
                        prefs.editor.putLong("key_captcha_limit_verify", endTime);
                        prefs.flush();
                        startCountdown(baseData.errorExtend.getEndTime());
                    }
                } else {
                    super.showError(baseData, str);
                }
                view.refreshCaptcha();
            }

            @Override
            public void onResult(int code, Object obj, String msg) {
                CaptchaRes res = (CaptchaRes) obj;
                if (!isViewAttached()) return;
                getActivity().hideLoading();
                captchaTicket = res.getCaptchaTicket();
                view.showCaptcha(AccountUtils.decodeBase64Bitmap(res.getCaptchaBase64()));
            }
        });
    }

    /**
     * Converts the absolute end time to remaining milliseconds, e.g. an end time 30000 ms from now
     * gives a 30000 ms countdown; a past end time starts nothing and leaves any running timer as
     * it is.
     */
    public void startCountdown(long time) {
        long millis = time - System.currentTimeMillis();
        if (millis > 0) {
            if (null != countdownTimer) {
                countdownTimer.stop();
            }
            countdownTimer = new CountdownHelper(new CountdownHelper.CountdownListener() {
                @Override
                public void onTick(long leavingSec) {
                    if (!isViewAttached()) return;
                    view.updateCountdown(true, leavingSec);
                }

                @Override
                public void onFinish() {
                    if (!isViewAttached()) return;
                    view.updateCountdown(false, 0);
                }
            });
            countdownTimer.duration = millis;
            countdownTimer.start();
        }
    }

    public void requestVerifyCode() {
        getActivity().showLoading(getActivity().getString(R.string.xn_loading));
        AcquireCodeReq req = new AcquireCodeReq();
        req.setCaptchaCode(view.getCaptchaCode());
        req.setCaptchaTicket(captchaTicket);
        // Account type 3 is sent as country code, hyphen, number, so "44" and "12345" give
        // "44-12345"; every other type is sent as an email.
        if (view.getAccountType() == 3) {//phone
            req.setPhone(getCountryCode() + "-" + view.getAccount());

            // hash of the app signature, sent as the Google hash code
            if (TextUtils.isEmpty(googleHash)) {
                Context context = getActivity().getApplicationContext();
                // Each signature yields one hash, but only the first collected is used.
                ArrayList<String> appSigningHashCodes = new ArrayList<>();
                try {
                    String pkg = context.getPackageName();
                    PackageInfo pInfo = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
                    for (Signature signature : pInfo.signatures) {
                        // The digest input is the package name, a space, then the signature as a
                        // hex character string.
                        String appSig = pkg + " " + signature.toCharsString();
                        String hash = null;
                        try {
                            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                            messageDigest.update(appSig.getBytes(StandardCharsets.UTF_8));
                            byte[] digest = messageDigest.digest();
                            // 9 digest bytes encode to 12 base64 characters without padding, and
                            // the substring keeps the first 11.
                            digest = Arrays.copyOfRange(digest, 0, 9);
                            String base64Hash = Base64.encodeToString(digest, Base64.NO_PADDING | Base64.NO_WRAP);
                            base64Hash = base64Hash.substring(0, 11);
                            hash = base64Hash;
                        } catch (NoSuchAlgorithmException e) {
                            // hash stays null
                        }
                        if (null != hash) {
                            appSigningHashCodes.add(String.format("%s", hash));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (appSigningHashCodes.size() > 0) {
                    googleHash = appSigningHashCodes.get(0);
                }
            }
            req.setGoogleHashCode(googleHash);
        } else {
            req.setEmail(view.getAccount());
        }
        requester.acquireCode(getActivity(), req, new ApiCallback(getActivity(), AcquireCodeRes.class) {
            @Override
            public void onRetry() {
                if (!isViewAttached()) return;
                requestVerifyCode();
            }

            @Override
            public void showError(BaseData baseData, String str) {
                if (!isViewAttached()) return;
                getActivity().hideLoading();
                // Codes 400408 and 400409 keep the current captcha; 400100, 400000 and all other
                // errors also load a fresh captcha so the next attempt has a new captchaTicket.
                // 400000 is reported to the view as an unregistered account.
                if (baseData.code == 400408) {
                    view.onAccountExists();
                } else if (baseData.code == 400409) {
                    view.onAccountNotFound();
                } else if (baseData.code == 400100) {
                    view.onInvalidCaptcha();
                    requestCaptcha();
                } else if (baseData.code == 400000) {
                    view.onAccountNotRegistered();
                    requestCaptcha();
                } else {
                    super.showError(baseData, str);
                    requestCaptcha();
                }
            }

            @Override
            public void onResult(int code, Object obj, String msg) {
                AcquireCodeRes res = (AcquireCodeRes) obj;
                if (!isViewAttached()) return;
                getActivity().hideLoading();
                view.onCodeSent();
                ticket = res.getTicket();
            }
        });
    }

    /**
     * Builds the account field the same way as requestVerifyCode, so the phone or email sent
     * matches the one the code was requested for as long as the account type and country code are
     * unchanged.
     */
    public void verifyCode() {
        getActivity().showLoading(getActivity().getString(R.string.xn_loading_verify_account));
        VerifyCodeReq req = new VerifyCodeReq();
        if (view.getAccountType() == 3) {//phone
            req.setPhone(getCountryCode() + "-" + view.getAccount());
        } else {
            req.setEmail(view.getAccount());
        }
        req.setTicket(ticket);
        req.setVerificationCode(view.getVerificationCode());
        // An exception thrown while issuing the request ends in a network-unavailable toast rather
        // than any callback.
        try {
            requester.verifyCode(getActivity(), req, new ApiCallback(getActivity(), VerifyCodeRes.class) {
                @Override
                public void onRetry() {
                    if (!isViewAttached()) return;
                    verifyCode();
                }

                @Override
                public void showError(BaseData baseData, String str) {
                    if (!isViewAttached()) return;
                    getActivity().hideLoading();
                    if (baseData.code == 400100) {
                        view.onVerifyCodeInvalid();
                    } else {
                        super.showError(baseData, str);
                    }
                }

                @Override
                public void onResult(int code, Object obj, String msg) {
                    if (!isViewAttached()) return;
                    getActivity().hideLoading();
                    view.onVerifySuccess();
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            getActivity().hideLoading();
            getActivity().showToast(getActivity().getString(R.string.xn_net_unavailable));
        }
    }

    /**
     * Resolves lazily and caches: the first non-empty result fixes countryCode for this presenter.
     * An empty result is not cached, so later calls look it up again, possibly after countryData
     * has arrived.
     */
    public String getCountryCode() {
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = CountryData.getCountryCode(view.getContext(), null != countryData ? countryData.countries : null);
        }
        return countryCode;
    }

    /**
     * Same lookup as getCountryCode, adding "+" only when a code exists: "44" becomes "+44", while
     * null or empty is returned unchanged.
     */
    public String getFullCountryCode() {
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = CountryData.getCountryCode(view.getContext(), null != countryData ? countryData.countries : null);
        }
        if (TextUtils.isEmpty(countryCode)) {
            return countryCode;
        } else {
            return "+" + countryCode;
        }
    }

    /**
     * Requires the view's context to be a VerifyAccountActivity; any other context makes this cast
     * throw.
     */
    public final VerifyAccountActivity getActivity() {
        return (VerifyAccountActivity) view.getContext();
    }
}
