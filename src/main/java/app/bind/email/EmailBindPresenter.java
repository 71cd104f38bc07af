/*
 * Runs email binding in three server steps. requestCaptcha fetches an image captcha and keeps its
 * ticket. requestCode sends the captcha answer, that ticket and the email to get a verification
 * code. submitBind then sends the email and that code to bind it. requestCode relies on
 * captchaTicket having been set by a successful requestCaptcha, and countdownTimer is shared
 * across countdowns. Each callback's onRetry reruns its own method, and selected error codes go to
 * specific view prompts instead of the generic error display.
 */
package app.bind.email;


import account.util.AccountUtils;
import app.account.api.ProfileRequest;
import app.account.api.VerificationCodeRequest;
import app.account.widget.CountdownHelper;
import app.auth.request.ApiCallback;
import app.prefs.AccountPrefs;
import app.prefs.BasePrefs;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.bind.email.view.BindingEmailActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.model.data.AcquireCodeReq;
import com.transsion.xuanniao.account.model.data.AcquireCodeRes;
import com.transsion.xuanniao.account.model.data.BindReq;
import com.transsion.xuanniao.account.model.data.CaptchaRes;
import com.transsion.xuanniao.account.model.data.EncryptRes;

public class EmailBindPresenter extends BasePresenter<EmailBindView> {

    public ProfileRequest bindRepository = new ProfileRequest();

    //图形验证码及验证码请求
    public VerificationCodeRequest codeRequest = new VerificationCodeRequest("BIND");
    //账号
    public String accountId;
    //图形验证码 ticket
    public String captchaTicket;
    //图形验证码 count down
    public CountdownHelper countdownTimer;

    /**
     * 提交绑定
     */
    public void submitBind() {
        // The loading shown here is hidden by the callback's error or success path, or by the
        // catch block.
        getActivity().showLoading(getActivity().getString(R.string.xn_loading));
        BindReq request = new BindReq();
        request.setEmail(view.getEmail());
        request.setVerificationCode(view.getVerificationCode());
        // If bindEmailEncrypt throws before any callback runs, loading is hidden here and a
        // network-unavailable toast is shown instead.
        try {
            bindRepository.bindEmailEncrypt(getActivity(), request, new ApiCallback(getActivity(), EncryptRes.class) {
                @Override
                public void onRetry() {
                    if (!isViewAttached()) {
                        return;
                    }
                    submitBind();
                }

                @Override
                public void showError(BaseData baseRes, String requestTag) {
                    if (!isViewAttached()) {
                        return;
                    }
                    getActivity().hideLoading();
                    // Code 400100 shows the verification-code error and 400001 the rate-limit
                    // prompt; any other code goes to ApiCallback's default error display.
                    if (baseRes.code == 400100) {
                        view.showCodeError();
                    } else if (baseRes.code == 400001) {
                        view.showRateLimited();
                    } else {
                        super.showError(baseRes, requestTag);
                    }
                }

                @Override
                public void onResult(int code, Object res, String requestTag) {
                    if (isViewAttached()) {
                        getActivity().hideLoading();
                        view.onSuccess();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            getActivity().hideLoading();

            getActivity().showToast(getActivity().getString(R.string.xn_net_unavailable));
        }
    }

    /**
     * 获取图形验证码(base64编码)
     */
    public void requestCaptcha() {
        codeRequest.acquireCaptcha(getActivity(), new ApiCallback(getActivity(), CaptchaRes.class) {
            @Override
            public void onRetry() {
                if (!isViewAttached()) {
                    return;
                }
                requestCaptcha();
            }

            @Override
            public void showError(BaseData baseRes, String requestTag) {
                getActivity().hideLoading();
                // For 400407, the end timestamp from errorExtend is persisted under
                // key_captcha_limit_bind and then counted down. Without errorExtend, only the
                // captcha refresh below happens.
                if(baseRes.code == 400407){
                    if (baseRes.errorExtend != null) {
                        BasePrefs prefs = AccountPrefs.getInstance(getActivity());
                        // ensureEditor is called before prefs.editor is used, and flush follows
                        // putLong.
                        prefs.ensureEditor();
                        prefs.editor.putLong("key_captcha_limit_bind", baseRes.errorExtend.getEndTime());
                        prefs.flush();
                        startCountdown(baseRes.errorExtend.getEndTime());
                    }
                }else{
                    super.showError(baseRes, requestTag);
                }
                // The captcha view is refreshed after every error, whichever branch ran.
                view.refreshCaptcha();
            }

            @Override
            public void onResult(int code, Object res, String requestTag) {
                CaptchaRes captchaRes =  (CaptchaRes)res;
                if (isViewAttached()) {
                    getActivity().hideLoading();
                    // The ticket is kept for requestCode, which sends it together with the typed
                    // captcha answer.
                    captchaTicket = captchaRes.getCaptchaTicket();
                    // The captcha arrives as base64 text and is decoded to a Bitmap for display.
                    view.showCaptcha(AccountUtils.decodeBase64Bitmap(captchaRes.getCaptchaBase64()));
                }
            }
        });
    }

    /**
     * 图证倒计时.
     * @param endTime 结束时间戳.
     */
    public void startCountdown(long endTime) {
        // endTime is compared against System.currentTimeMillis in milliseconds. For example, an
        // endTime 60000 ahead gives a duration of 60000, while a past endTime gives a non-positive
        // duration, and no countdown starts.
        long duration = endTime - System.currentTimeMillis();
        if (duration > 0) {
            // Stops any running countdown so that two timers never drive the resend state at once.
            if (countdownTimer != null) {
                countdownTimer.stop();
            }

            countdownTimer = new CountdownHelper(new CountdownHelper.CountdownListener() {
                @Override
                public void onTick(long remainingMillis) {
                    // Each tick passes the remaining milliseconds to the view; onFinish passes
                    // false and 0.
                    view.setResendEnabled(true, remainingMillis);
                }

                @Override
                public void onFinish() {
                    view.setResendEnabled(false, 0);
                }
            });

            countdownTimer.duration = duration;
            countdownTimer.start();
        }
    }

    /**
     * 请求获取验证码
     */
    public void requestCode() {
        getActivity().showLoading(getActivity().getString(R.string.xn_loading));

        AcquireCodeReq acquireCodeReq = new AcquireCodeReq();
        acquireCodeReq.setCaptchaCode(view.getCaptchaCode());
        acquireCodeReq.setCaptchaTicket(captchaTicket);
        acquireCodeReq.setEmail(view.getEmail());

        codeRequest.acquireCode(getActivity(), acquireCodeReq, new ApiCallback(getActivity(), AcquireCodeRes.class) {
            @Override
            public void onRetry() {
                if (!isViewAttached()) {
                    return;
                }
                requestCode();
            }

            @Override
            public void showError(BaseData baseRes, String requestTag) {
                getActivity().hideLoading();
                // 400408 and 400409 show the daily and monthly limit prompts, and 400001 shows the
                // rate-limit prompt. A captcha error (400100) and any unlisted code also call
                // requestCaptcha, which replaces captchaTicket on success.
                if (baseRes.code == 400408) {
                    view.showDailyLimit();
                } else if (baseRes.code == 400409) {
                    view.showMonthlyLimit();
                } else if (baseRes.code == 400100) {
                    view.showCaptchaError();
                    requestCaptcha();
                } else if (baseRes.code == 400001) {
                    view.showRateLimited();
                } else {
                    super.showError(baseRes, requestTag);
                    requestCaptcha();
                }
            }

            @Override
            public void onResult(int code, Object res, String requestTag) {
                getActivity().hideLoading();

                view.onCodeSent();
            }
        });
    }

    public BindingEmailActivity getActivity() {
        // Casts the view's context, so the view must belong to BindingEmailActivity.
        return (BindingEmailActivity) view.getContext();
    }
}
