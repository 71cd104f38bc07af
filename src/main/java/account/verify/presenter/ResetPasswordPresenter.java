/*
 * Drives a captcha-gated password reset by email for a VerifyEmailActivity screen. requestCaptcha
 * loads a captcha image and its ticket, requestResetCode sends the typed captcha, that ticket and
 * the email to get a code ticket, and verifyResetCode submits that ticket with the code the user
 * received. The captchaTicket and ticket fields carry state between these steps, so the calls must
 * run in that order. When a captcha request is refused with an end time, that time is saved to
 * preferences and startCountdown drives the view's countdown. Every network callback first checks
 * that the view is still attached before touching it.
 */
package account.verify.presenter;

import account.util.AccountUtils;

import app.account.api.VerificationCodeRequest;
import app.account.widget.CountdownHelper;
import app.auth.request.ApiCallback;
import app.prefs.AccountPrefs;
import app.prefs.BasePrefs;

import android.text.TextUtils;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.model.data.AcquireCodeReq;
import com.transsion.xuanniao.account.model.data.AcquireCodeRes;
import com.transsion.xuanniao.account.model.data.CaptchaRes;
import com.transsion.xuanniao.account.model.data.VerifyCodeReq;
import com.transsion.xuanniao.account.model.data.VerifyCodeRes;
import com.transsion.xuanniao.account.verify.view.VerifyEmailActivity;

public class ResetPasswordPresenter extends BasePresenter<ResetPasswordView> {
    /**
     * Built once with the "RESET_PASSWORD" argument and used for all three requests of this flow.
     */
    public VerificationCodeRequest requester = new VerificationCodeRequest("RESET_PASSWORD");
    /**
     * Set only by a successful captcha load and sent with the next code request; most failed code
     * requests replace it by loading a new captcha.
     */
    public String captchaTicket;

    /**
     * Ticket from a successful code request; it is also saved under "ems_ticket" so
     * verifyResetCode can restore it when this field is empty.
     */
    public String ticket;
    /**
     * Holds the running countdown so startCountdown can stop it before starting another.
     */
    public CountdownHelper countdownTimer;

    public void requestCaptcha() {
        requester.acquireCaptcha(getActivity(), new ApiCallback(getActivity(), CaptchaRes.class) {

            @Override
            public void onRetry() {
                // Callbacks can arrive after the screen is gone, so each handler returns early
                // once the view has detached.
                if (!isViewAttached()) return;
                requestCaptcha();
            }

            @Override
            public void showError(BaseData baseData, String str) {
                if (!isViewAttached()) return;
                getActivity().hideLoading();
                // Only code 400407 that carries an errorExtend is handled here: its end time is
                // saved under this flow's own key and starts the countdown. Without errorExtend
                // nothing is stored and no countdown starts; other codes use the default error
                // handling, and refreshCaptcha runs in every case.
                if (baseData.code == 400407) {
                    if (baseData.errorExtend != null) {
                        BasePrefs prefs = AccountPrefs.getInstance(getActivity());
                        long endTime = baseData.errorExtend.getEndTime();
                        prefs.ensureEditor();
                        prefs.editor.putLong("key_captcha_limit_reset_pwd", endTime);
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
                // The new ticket replaces any earlier one, and the base64 image is decoded into a
                // Bitmap for the view.
                captchaTicket = res.getCaptchaTicket();
                view.showCaptcha(AccountUtils.decodeBase64Bitmap(res.getCaptchaBase64()));
            }
        });
    }

    /**
     * time is an absolute end time in epoch milliseconds, turned into a remaining duration: an end
     * time 90000 ms ahead gives a 90000 ms countdown. An end time already past gives zero or less,
     * so no timer starts.
     */
    public void startCountdown(long time) {
        long millis = time - System.currentTimeMillis();
        if (millis > 0) {
            // Stopping the old timer first keeps two timers from both driving updateCountdown.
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

    public void requestResetCode() {
        // The loading indicator shown here is hidden by whichever callback runs while the view is
        // attached.
        getActivity().showLoading(getActivity().getString(R.string.xn_loading));
        AcquireCodeReq req = new AcquireCodeReq();
        req.setCaptchaCode(view.getCaptchaCode());
        req.setCaptchaTicket(captchaTicket);
        req.setEmail(view.getEmail());
        requester.acquireCode(getActivity(), req, new ApiCallback(getActivity(), AcquireCodeRes.class) {
            @Override
            public void onRetry() {
                if (!isViewAttached()) return;
                requestResetCode();
            }

            @Override
            public void showError(BaseData baseData, String str) {
                if (!isViewAttached()) return;
                getActivity().hideLoading();
                // Codes 400408 and 400409 only report account state and keep the current captcha;
                // every other branch also loads a new captcha, replacing captchaTicket for the
                // next attempt. For 400000 the result depends on login state: a logged-in user
                // sees the password-exists message, otherwise the send control is re-enabled.
                if (baseData.code == 400408) {
                    view.onAccountExists();
                } else if (baseData.code == 400409) {
                    view.onAccountNotFound();
                } else if (baseData.code == 400100) {
                    view.onInvalidCaptcha();
                    requestCaptcha();
                } else if (baseData.code == 400000) {
                    if (AccountPrefs.getInstance(getActivity()).isLoggedIn()) {
                        view.showPasswordExists();
                    } else {
                        view.setSendEnabled(true);
                    }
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
                // The ticket is kept both in memory and in preferences, and sending stays disabled
                // until the view is told otherwise.
                ticket = res.getTicket();
                BasePrefs prefs = AccountPrefs.getInstance(getActivity());
                prefs.ensureEditor();
                prefs.editor.putString("ems_ticket", ticket);
                prefs.flush();
                view.setSendEnabled(false);
            }
        });
    }

    /**
     * Falls back to the persisted "ems_ticket" when the in-memory ticket is empty, such as in a
     * new presenter instance; if neither holds a value the view is told the code is invalid and no
     * request is sent.
     */
    public void verifyResetCode() {
        if (TextUtils.isEmpty(ticket)) {
            ticket = AccountPrefs.getInstance(getActivity()).prefs.getString("ems_ticket", "");
            if (TextUtils.isEmpty(ticket)) {
                view.onVerifyCodeInvalid();
                return;
            }
        }
        getActivity().showLoading(getActivity().getString(R.string.xn_loading_verify_account));
        VerifyCodeReq req = new VerifyCodeReq();
        req.setEmail(view.getEmail());
        req.setTicket(ticket);
        req.setVerificationCode(view.getVerificationCode());
        // An exception thrown while issuing the request hides the loading indicator and shows a
        // network-unavailable toast instead of any callback.
        try {
            requester.verifyCode(getActivity(), req, new ApiCallback(getActivity(), VerifyCodeRes.class) {
                @Override
                public void onRetry() {
                    if (!isViewAttached()) return;
                    verifyResetCode();
                }

                @Override
                public void showError(BaseData baseData, String str) {
                    if (!isViewAttached()) return;
                    getActivity().hideLoading();
                    // Code 400100 is reported as an invalid verification code; other errors use
                    // the default handling.
                    if (baseData.code == 400100) {
                        view.onVerifyCodeInvalid();
                    } else {
                        super.showError(baseData, str);
                    }
                }

                @Override
                public void onResult(int code, Object obj, String msg) {
                    if (!isViewAttached()) return;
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
     * Requires the view's context to be a VerifyEmailActivity; any other context makes this cast
     * throw ClassCastException.
     */
    public final VerifyEmailActivity getActivity() {
        return (VerifyEmailActivity) view.getContext();
    }
}
