/*
 * Handles the get-code and reset events of the phone verification screen's code input. For a
 * logged-in user, it first requires the typed number to match the stored account. It then calls
 * resetByPhoneVerifyNextCl on the AthenaImpl instance, starts the SMS Retriever and asks
 * VerifyPhonePresenter.requestSmsCode to send the code.
 */
package account.verify.listener;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.Task;
import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.verify.view.VerifyPhoneActivity;

import app.account.store.AccountManager;

import tech.palm.lib.athena.AthenaImpl;

public class PhoneSmsInputListener implements SmsCodeInput.OnCodeListener {

    public final VerifyPhoneActivity activity;

    public PhoneSmsInputListener(VerifyPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetCode() {
        // 已登录时，输入的手机号须与当前账号一致
        boolean isLoggedIn = activity.getApplicationContext()
                .getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE)
                .getBoolean("is_logged_in", false);
        if (isLoggedIn) {
            AccountRes account = AccountManager.Holder.INSTANCE.loadAccount(activity);
            // The stored phone is compared in the presenter's request form: country code, hyphen,
            // number. For example, code 44 and number 123456 give 44-123456, and any other stored
            // value blocks the request.
            if (null != account && !TextUtils.equals(activity.presenter.getCountryCode() + "-" + activity.getPhoneNumber(), account.phone)) {
                VerifyPhoneActivity.showPhoneNotExistError(activity);
                return;
            }
        }
        AthenaImpl athena = AthenaImpl.getInstance(activity);
        athena.resetByPhoneVerifyNextCl();

        // register SmsRetriever
        SmsRetrieverClient client = SmsRetriever.getClient(activity);
        Task<Void> task = client.startSmsRetriever();
        task.addOnSuccessListener(new PhoneSmsRetrieveSuccessListener(activity));
        task.addOnFailureListener(new PhoneSmsRetrieveFailureListener(activity));
        activity.presenter.requestSmsCode();
    }

    @Override
    public void onReset() {
        VerifyPhoneActivity.updateGetCodeEnable(activity);
    }

}
