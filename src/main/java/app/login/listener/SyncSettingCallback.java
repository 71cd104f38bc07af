/*
 * Callback for a TPMS setting synchronization that only logs the outcome: success logs a fixed
 * message, and failure logs the integer code it receives.
 */
package app.login.listener;

import android.util.Log;

import com.hoffnung.tpms_sdk.TPMSDelegator;
import com.transsion.xuanniao.account.login.view.LoginActivity;

public class SyncSettingCallback implements TPMSDelegator.Callback {
    public SyncSettingCallback(LoginActivity activity) {

    }

    @Override
    public void onSuccess() {
        Log.d("com.palm.id.log", "synchronizeSetting onSuccess");
    }

    @Override
    public void onFail(int code) {
        Log.d("com.palm.id.log", "synchronizeSetting onFail code  = " + code);
    }
}
