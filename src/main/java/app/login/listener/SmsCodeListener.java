/*
 * Handles SMS code widget events. A code request does nothing until the agreement box is checked.
 * After that, phone-number accounts start the SmsRetriever client before the presenter sends the
 * code. A reset refreshes the get-code state.
 */
package app.login.listener;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.Task;
import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.account.login.view.LoginActivity;

public class SmsCodeListener implements SmsCodeInput.OnCodeListener {
    public final LoginActivity activity;

    public SmsCodeListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetCode() {
        if (LoginActivity.isAgreementChecked(activity)) {
            // type 3: the account is a phone number, so listen for the incoming SMS
            if (activity.accountInput.getType() == 3) {
                // The retriever is started before the send. Its success and failure results go to
                // separate listeners, each holding the activity.
                Task<Void> task = SmsRetriever.getClient(activity).startSmsRetriever();
                task.addOnSuccessListener(new SmsRetrieverSuccessListener(activity));
                task.addOnFailureListener(new SmsRetrieverFailureListener(activity));
            }
            // The presenter sends the code for every account type, not only those that started the
            // retriever.
            activity.presenter.sendVerificationCode();
        }
    }

    @Override
    public void onReset() {
        activity.updateGetCodeState();
    }
}
