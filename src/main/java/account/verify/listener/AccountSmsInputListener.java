/*
 * Handles the get-code and reset events of the verify-account screen's SMS code input. When
 * VerifyAccountActivity.isAccountValid accepts the entered account, it may start the SMS Retriever
 * and then asks the activity's presenter for a verification code. A reset only refreshes the
 * get-code button.
 */
package account.verify.listener;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.Task;
import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.account.verify.view.VerifyAccountActivity;

public class AccountSmsInputListener implements SmsCodeInput.OnCodeListener {

    public final VerifyAccountActivity activity;

    public AccountSmsInputListener(VerifyAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetCode() {
        if (VerifyAccountActivity.isAccountValid(activity)) {
            // The retriever is started only for input type 3. Other types still request a code
            // below, but nothing listens for the incoming SMS.
            if (activity.accountInput.getType() == 3) {
                // register SmsRetriever
                SmsRetrieverClient client = SmsRetriever.getClient(activity);
                Task<Void> task = client.startSmsRetriever();
                task.addOnSuccessListener(new AccountSmsRetrieveSuccessListener(activity));
                task.addOnFailureListener(new AccountSmsRetrieveFailureListener(activity));
            }
            activity.presenter.requestVerifyCode();
        }
    }

    @Override
    public void onReset() {
        VerifyAccountActivity.updateGetCodeButton(activity);
    }
}
