/*
 * Logs that the SMS Retriever started. The constructor ignores the activity it receives, so this
 * listener holds no state and only writes a debug line.
 */
package account.verify.listener;

import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.transsion.xuanniao.account.verify.view.VerifyAccountActivity;

public class AccountSmsRetrieveSuccessListener implements OnSuccessListener<Void> {

    public AccountSmsRetrieveSuccessListener(VerifyAccountActivity verifyAccountActivity) {
    }

    @Override
    public void onSuccess(Void aVoid) {
        Log.d("com.palm.id.log", "startSmsRetriever onSuccess");
    }
}
