/*
 * Logs that the SMS Retriever started listening; the activity passed in is not stored.
 */
package account.bindphone.listener;

import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.transsion.xuanniao.account.bind.phone.view.BindingPhoneActivity;

public class SmsRetrieverSuccessListener implements OnSuccessListener<Void> {
    public SmsRetrieverSuccessListener(BindingPhoneActivity activity) {
    }

    @Override
    public void onSuccess(Void unused) {
        Log.d("com.palm.id.log", "startSmsRetriever onSuccess");
    }
}
