/*
 * Handles the SMS code widget's callbacks for the binding screen. A reset refreshes the activity's
 * get-code state. A get-code request starts the SMS Retriever and then asks the presenter to send
 * a code.
 */
package account.bindphone.listener;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.Task;
import com.transsion.xuanniao.account.bind.phone.view.BindingPhoneActivity;
import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;

public class SmsCodeListener implements SmsCodeInput.OnCodeListener {
    public final BindingPhoneActivity activity;

    public SmsCodeListener(BindingPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReset() {
        BindingPhoneActivity.updateGetCodeState(activity);
    }

    @Override
    public void onGetCode() {
        // Listening starts before the code is requested. The two listeners below only log whether
        // listening began.
        Task<Void> task = SmsRetriever.getClient(activity).startSmsRetriever();
        task.addOnSuccessListener(new SmsRetrieverSuccessListener(activity));
        task.addOnFailureListener(new SmsRetrieverFailureListener(activity));
        activity.presenter.requestAcquireCode();
    }
}
