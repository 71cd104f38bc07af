/*
 * Logs the failure message when the SMS Retriever cannot start listening; the activity it is given
 * is not kept.
 */
package account.bindphone.listener;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.transsion.xuanniao.account.bind.phone.view.BindingPhoneActivity;

public class SmsRetrieverFailureListener implements OnFailureListener {

    public SmsRetrieverFailureListener(BindingPhoneActivity activity) {
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        Log.d("com.palm.id.log", "startSmsRetriever onFailure " + e.getMessage());
    }
}
