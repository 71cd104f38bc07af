/*
 * Failure callback for starting the SMS Retriever task; it writes the exception message to the
 * debug log under com.palm.id.log and takes no other action.
 */
package app.login.listener;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.transsion.xuanniao.account.login.view.LoginActivity;

public class SmsRetrieverFailureListener implements OnFailureListener {
    public SmsRetrieverFailureListener(LoginActivity activity) {

    }

    @Override
    public void onFailure(@NonNull Exception e) {
        Log.d("com.palm.id.log", "startSmsRetriever onFailure " + e.getMessage());
    }
}
