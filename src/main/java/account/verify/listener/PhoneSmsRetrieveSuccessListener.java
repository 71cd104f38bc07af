/*
 * Logs that the phone screen's SMS Retriever started. The activity passed in is ignored, so this
 * listener only writes a debug line.
 */
package account.verify.listener;

import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.transsion.xuanniao.account.verify.view.VerifyPhoneActivity;

public class PhoneSmsRetrieveSuccessListener implements OnSuccessListener<Void> {

    public PhoneSmsRetrieveSuccessListener(VerifyPhoneActivity verifyPhoneActivity) {
    }

    @Override
    public void onSuccess(Void aVoid) {
        Log.d("com.palm.id.log", "startSmsRetriever onSuccess");
    }
}
