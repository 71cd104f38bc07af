/*
 * Checks the user's current password with the server and turns the reply into view updates:
 * success, wrong password, or a timed lock. The password is RSA-encrypted and sent through
 * PasswordVerifyRequest with an anonymous ApiCallback that runs onRetry again when asked. For a
 * lock reply, the end time is saved in AccountPrefs under key_verify_pwd_limit, and
 * startLimitCountdown then updates the view each tick until that moment. countDownTimer is shared
 * state and is replaced on each new lock.
 */
package account.pwd.presenter;

import app.account.api.PasswordVerifyRequest;
import app.account.widget.CountdownHelper;
import app.auth.request.ApiCallback;
import app.prefs.AccountPrefs;
import app.prefs.BasePrefs;

import account.util.AccountUtils;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.pwd.view.VerifyPwdActivity;

import tech.palm.lib.athena.AthenaImpl;

/**
 * mvp的presenter层，进行网络数据请求
 */
public class VerifyPwdPresenter extends BasePresenter<VerifyPwdView> {
    public PasswordVerifyRequest requester = new PasswordVerifyRequest();
    public String password;
    public String ticket;
    /**
     * Null until the first lock; it holds the running countdown so a later lock can stop it before
     * starting a new one.
     */
    public CountdownHelper countDownTimer;

    /**
     * Shows loading first; showError hides it before branching and onResult hides it too, so each
     * server outcome clears it.
     */
    public void onRetry() {
        try {
            getActivity().showLoading(getActivity().getString(R.string.xn_loading));
            String encryptPassword = AccountUtils.rsaEncrypt(view.getPassword(),
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC591VlH9xM+TZYuWM4WZnxKYryc6xrGWco+jDFRfMNyLmET3bcEPnaCkZNcuVxjFvofiXfN4yNXFFY7iSysLzZ5GdnvAwYne8ONRxJuX2ixvMYduBhaPj2AAfEHZ6H3yo2kV6q8CX3CGzmLkz8pDPia9wmafjXSxObaPFgOEF0GwIDAQAB");
            requester.verifyPassword(getActivity(), encryptPassword, new ApiCallback(getActivity(), BaseData.class) {
                @Override
                public void onRetry() {
                    if (!isViewAttached()) {
                        return;
                    }
                    // Runs this presenter's onRetry again, which reads and encrypts the password
                    // from the view afresh.
                    VerifyPwdPresenter.this.onRetry();
                }

                @Override
                public void showError(BaseData error, String message) {
                    if (!isViewAttached()) {
                        return;
                    }
                    // The failure is reported with status 0 before any UI update.
                    AthenaImpl.getInstance(VerifyPwdPresenter.this.getActivity()).verifyPasswordResult(0, error + "");
                    VerifyPwdPresenter.this.getActivity().hideLoading();
                    if (error.code == 400003) {
                        VerifyPwdPresenter.this.view.showWrongPassword();
                    } else if (error.code == 400411) {
                        // Without errorExtend there is no end time, so nothing is saved, no
                        // countdown starts and only the loader is hidden.
                        if (error.errorExtend != null) {
                            // remember when the verification lock ends, then count down to it
                            BasePrefs sp = AccountPrefs.getInstance(VerifyPwdPresenter.this.getActivity());
                            long endTime = error.errorExtend.getEndTime();
                            // ensureEditor runs before editor is used, and flush follows the
                            // write.
                            sp.ensureEditor();
                            sp.editor.putLong("key_verify_pwd_limit", endTime);
                            sp.flush();
                            startLimitCountdown(error.errorExtend.getEndTime().longValue());
                        }
                    } else {
                        super.showError(error, message);
                    }
                }

                @Override
                public void onResult(int biz, Object dataObj, String msg) {
                    if (!isViewAttached()) {
                        return;
                    }
                    // Success is reported with status 1 and an empty reason, then the view's
                    // onSuccess runs.
                    AthenaImpl.getInstance(VerifyPwdPresenter.this.getActivity()).verifyPasswordResult(1, "");
                    VerifyPwdPresenter.this.getActivity().hideLoading();
                    VerifyPwdPresenter.this.view.onSuccess();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            getActivity().hideLoading();
            getActivity().showToast(getActivity().getString(R.string.xn_net_unavailable));
        }
    }

    /**
     * Counts down to endTime, compared as epoch milliseconds with System.currentTimeMillis.
     * Example: an endTime 60000 ms from now gives a difference of 60000, so the view ticks down
     * from about one minute. An endTime already passed gives a difference of 0 or less, so nothing
     * starts and any earlier timer keeps running.
     */
    public void startLimitCountdown(long endTime) {
        long difference = endTime - System.currentTimeMillis();
        if (difference > 0) {
            // Stopping the old timer first keeps two timers from updating the view at once.
            if (countDownTimer != null) {
                countDownTimer.stop();
            }
            countDownTimer = new CountdownHelper(new CountdownHelper.CountdownListener() {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (!isViewAttached()) {
                        return;
                    }
                    VerifyPwdPresenter.this.view.showLimitCountdown(true, millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    if (!isViewAttached()) {
                        return;
                    }
                    // On finish the view is told the lock is over, with zero remaining.
                    VerifyPwdPresenter.this.view.showLimitCountdown(false, 0L);
                }
            });
            // duration is set to the remaining milliseconds, not to the end time, before start is
            // called.
            countDownTimer.duration = difference;
            countDownTimer.start();
        }
    }

    /**
     * Assumes the view's context is a VerifyPwdActivity; any other context makes the cast throw.
     */
    public final VerifyPwdActivity getActivity() {
        return (VerifyPwdActivity) view.getContext();
    }
}
