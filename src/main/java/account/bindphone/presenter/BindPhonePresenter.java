/*
 * Drives phone binding for the binding screen. It fetches a captcha image, sends the captcha text
 * and phone number to get an SMS code, then submits the phone and code to the bind endpoint. Each
 * request builds an ApiCallback whose handlers hide the loading indicator and map server error
 * codes to view methods, and most of them check isViewAttached first. Fields carry state between
 * steps: captchaTicket from the captcha reply goes into the code request, and googleHashCode is
 * worked out once from the app signature. A captcha rate limit is saved to preferences and shown
 * as a countdown.
 */
package account.bindphone.presenter;

import app.prefs.AccountPrefs;
import app.prefs.BasePrefs;
import app.auth.request.ApiCallback;
import app.auth.request.RequestSender;
import app.account.store.AccountManager;
import app.account.store.CipherParams;
import account.util.AccountUtils;
import app.account.widget.CountdownHelper;
import app.account.api.ProfileRequest;
import app.account.api.VerificationCodeRequest;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.Base64;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.bind.phone.view.BindingPhoneActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.model.data.AcquireCodeReq;
import com.transsion.xuanniao.account.model.data.AcquireCodeRes;
import com.transsion.xuanniao.account.model.data.BindReq;
import com.transsion.xuanniao.account.model.data.CaptchaRes;
import com.transsion.xuanniao.account.model.data.CommReq;
import com.transsion.xuanniao.account.model.data.CountryData;
import com.transsion.xuanniao.account.model.data.EncryptRes;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BindPhonePresenter extends BasePresenter<BindPhoneView> {
    public ProfileRequest profileRequest;
    public VerificationCodeRequest requester;
    /**
     * Only one countdown is kept; startCountdown stops the previous helper before replacing it.
     */
    public CountdownHelper countdown;
    /**
     * getCountryCode falls back on this list when no code has been set.
     */
    public CountryData countryData;
    public String countryCode;
    public String countryName;
    public String phone;
    /**
     * Cached after the first successful computation in requestAcquireCode and reused after that.
     */
    public String googleHashCode;
    /**
     * Holds the ticket from the latest captcha reply and is null until a captcha has loaded.
     */
    public String captchaTicket;
    public String accountId;

    public BindPhonePresenter() {
        this.profileRequest = new ProfileRequest();
        // Captcha and code requests both go through this requester, which is built for the BIND
        // scene.
        this.requester = new VerificationCodeRequest("BIND");
    }

    /**
     * Reads the phone and SMS code from the view at call time and posts them, encrypted with the
     * account's cipher params, to the bind endpoint.
     */
    public void bindPhone() {
        getActivity().showLoading(getActivity().getString(R.string.xn_loading));
        BindReq req = new BindReq();
        req.setPhone(view.getPhone());
        req.setVerificationCode(view.getVerificationCode());
        try {
            BindingPhoneActivity activity = getActivity();
            ApiCallback callback = new ApiCallback(getActivity(), EncryptRes.class) {
                @Override
                public void onResult(int code, Object model, String raw) {
                    if (isViewAttached()) {
                        getActivity().hideLoading();
                        view.onSuccess();
                    }
                }

                @Override
                public void showError(BaseData data, String msg) {
                    if (isViewAttached()) {
                        getActivity().hideLoading();
                        // The same code 400100 is handled as a captcha expiry in
                        // requestAcquireCode, so these mappings hold only for this endpoint.
                        if (data.code == 400100) {
                            view.onBindRateLimited();
                        } else if (data.code == 400001) {
                            view.onSessionExpired();
                        } else super.showError(data, msg);
                    }
                }

                @Override
                public void onRetry() {
                    if (!isViewAttached()) return;
                    // A retry rebuilds the whole request, so it reads the current contents of the
                    // phone and code fields again.
                    bindPhone();
                }
            };
            RequestSender sender = new RequestSender(activity);
            CipherParams cipherParams = AccountManager.Holder.INSTANCE.getCipherParams();
            // The callback gets the same cipher params that were used to build the request body.
            callback.session = cipherParams;
            sender.sendPost("/sdk/account/bind-phone-email-crypt", CommReq.generateReq(activity, cipherParams, req), callback);
        } catch (Exception e) {
            e.printStackTrace();
            getActivity().hideLoading();
            getActivity().showToast(getActivity().getString(R.string.xn_net_unavailable));
        }
    }

    /**
     * Both outcomes hide the loading indicator, so callers show it before calling this.
     */
    public void requestCaptcha() {
        requester.acquireCaptcha(getActivity(), new ApiCallback(getActivity(), CaptchaRes.class) {
            @Override
            public void onResult(int code, Object model, String raw) {
                CaptchaRes captchaRes = (CaptchaRes) model;
                if (isViewAttached()) {
                    getActivity().hideLoading();
                    // requestAcquireCode pairs this ticket with the captcha text the user types.
                    captchaTicket = captchaRes.getCaptchaTicket();
                    view.showCaptcha(AccountUtils.decodeBase64Bitmap(captchaRes.getCaptchaBase64()));
                }
            }

            @Override
            public void showError(BaseData data, String msg) {
                if (isViewAttached()) {
                    getActivity().hideLoading();
                    if (data.code == 400407) {
                        // Without errorExtend there is no end time, so no limit is stored and no
                        // countdown starts.
                        if (data.errorExtend != null) {
                            BasePrefs prefs = AccountPrefs.getInstance(getActivity());
                            long endTime = data.errorExtend.getEndTime();
                            prefs.ensureEditor();
                            // The end time is stored under a key used only by the bind flow, in
                            // the account preferences.
                            prefs.editor.putLong("key_captcha_limit_bind", endTime);
                            prefs.flush();
                            startCountdown(data.errorExtend.getEndTime());
                        }
                    } else super.showError(data, msg);
                    // While attached, this runs after every error, whether limited or not.
                    view.onCaptchaLimited();
                }
            }

            @Override
            public void onRetry() {
                if (!isViewAttached()) return;
                requestCaptcha();
            }
        });
    }

    /**
     * Counts down to an absolute end time in milliseconds. For example, an endTime 30000 ms ahead
     * of now gives a remain of 30000, and the helper runs for that long, calling onTick and then
     * onFinish.
     */
    public void startCountdown(long endTime) {
        final long remain = endTime - System.currentTimeMillis();
        // An end time that is now or already past starts nothing and leaves any running countdown
        // untouched.
        if (remain <= 0) return;
        // The old helper is stopped so that two countdowns never update the view at once.
        if (countdown != null) countdown.stop();
        countdown = new CountdownHelper(new CountdownHelper.CountdownListener() {
            @Override
            public void onTick(long secondsLeft) {
                view.updateCountdown(true, secondsLeft);
            }

            @Override
            public void onFinish() {
                view.updateCountdown(false, 0);
            }
        });
        countdown.duration = remain;
        countdown.start();
    }

    /**
     * Requests an SMS code for the typed phone, sending the captcha text, the stored ticket and
     * the app hash that the SMS Retriever matches against.
     */
    public void requestAcquireCode() {
        getActivity().showLoading(getActivity().getString(R.string.xn_loading));
        AcquireCodeReq req = new AcquireCodeReq();
        req.setCaptchaCode(view.getCaptchaCode());
        req.setCaptchaTicket(captchaTicket);
        req.setPhone(view.getPhone());
        // The hash is computed only while the field is empty, so a failed attempt is tried again
        // on the next request.
        if (TextUtils.isEmpty(googleHashCode)) {
            // App signature hash that lets the SMS Retriever pick up the code message
            Context context = getActivity().getApplicationContext();
            List<String> appSignings = new ArrayList<>();
            try {
                String packageName = context.getPackageName();
                PackageManager packageManager = context.getPackageManager();
                // Each signing certificate is hashed together with the package name.
                Signature[] signatures = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
                for (Signature signature : signatures) {
                    String hash = hash(packageName, signature.toCharsString());
                    if (hash != null) {
                        appSignings.add(String.format("%s", hash));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only the first signature's hash is sent. If none could be made, googleHashCode stays
            // empty and is sent as it is.
            if (appSignings.size() > 0) googleHashCode = appSignings.get(0);
        }
        req.setGoogleHashCode(googleHashCode);
        requester.acquireCode(getActivity(), req, new ApiCallback(getActivity(), AcquireCodeRes.class) {
            @Override
            public void onResult(int code, Object model, String raw) {
                if (isViewAttached()) {
                    getActivity().hideLoading();
                    view.onCodeSent();
                }
            }

            @Override
            public void showError(BaseData data, String msg) {
                getActivity().hideLoading();
                if (data.code == 400408) {
                    view.onAcquireCodeLimited();
                } else if (data.code == 400409) {
                    view.onAcquireCodeRetry();
                } else if (data.code == 400100) {
                    view.onCaptchaExpired();
                    requestCaptcha();
                } else if (data.code == 400001) {
                    view.onSessionExpired();
                } else {
                    super.showError(data, msg);
                    requestCaptcha();
                }
            }

            @Override
            public void onRetry() {
                if (!isViewAttached()) return;
                requestAcquireCode();
            }
        });
    }

    /**
     * Builds an 11-character hash from "packageName signature". SHA-256 gives 32 bytes, and the
     * first 9 bytes (72 bits) encode to exactly 12 Base64 characters with no padding. Cutting the
     * last character leaves 11. Returns null if SHA-256 is unavailable.
     */
    private String hash(String packageName, String signature) {
        String appInfo = packageName + " " + signature;
        String HASH_TYPE = "SHA-256";
        int NUM_HASHED_BYTES = 9;
        int NUM_BASE64_CHAR = 11;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(HASH_TYPE);
            messageDigest.update(appInfo.getBytes(StandardCharsets.UTF_8));
            byte[] hashSignature = messageDigest.digest();
            hashSignature = Arrays.copyOfRange(hashSignature, 0, NUM_HASHED_BYTES);
            String base64Hash = Base64.encodeToString(hashSignature, Base64.NO_PADDING | Base64.NO_WRAP);
            base64Hash = base64Hash.substring(0, NUM_BASE64_CHAR);
            return base64Hash;
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * For a code of 49 this returns +49. With no code known it returns an empty string rather than
     * a lone plus sign.
     */
    public String getFormattedCountryCode() {
        if (TextUtils.isEmpty(getCountryCode())) return "";
        return "+" + getCountryCode();
    }

    /**
     * The code is derived from the loaded country list and cached. Before the list loads, this
     * returns an empty string without caching, so a later call can still fill it in.
     */
    public String getCountryCode() {
        if (TextUtils.isEmpty(countryCode)) {
            if (countryData == null || countryData.countries == null) return "";
            countryCode = CountryData.getCountryCode(view.getContext(), countryData.countries);
        }
        return countryCode;
    }

    /**
     * The cast assumes the view's context is a BindingPhoneActivity; any other context throws
     * ClassCastException.
     */
    public final BindingPhoneActivity getActivity() {
        return (BindingPhoneActivity) view.getContext();
    }

}
