/*
 * Success callback for starting the SMS Retriever task; it writes a fixed message to the debug log
 * and takes no other action.
 */
package app.login.listener;

import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.transsion.xuanniao.account.login.view.LoginActivity;

public class SmsRetrieverSuccessListener implements OnSuccessListener<Void> {
    public SmsRetrieverSuccessListener(LoginActivity activity) {

    }

    @Override
    public void onSuccess(Void aVoid) {
        Log.d("com.palm.id.log", "startSmsRetriever onSuccess");
    }
}
