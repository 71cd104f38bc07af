/*
 * Logs the exception message when starting the SMS Retriever fails. The code request made
 * alongside it is not affected, and the user sees nothing.
 */
package account.verify.listener;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.transsion.xuanniao.account.verify.view.VerifyAccountActivity;

public class AccountSmsRetrieveFailureListener implements OnFailureListener {

    public AccountSmsRetrieveFailureListener(VerifyAccountActivity verifyAccountActivity) {
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        Log.d("com.palm.id.log", "startSmsRetriever onFailure " + e.getMessage());
    }
}
