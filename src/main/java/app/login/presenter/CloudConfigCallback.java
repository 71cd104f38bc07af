/*
 * Stores the cloud configuration response, but only while the login view is attached and the
 * response has a config list. It stamps the receipt time and works out the offset between server
 * and local clocks. It saves the privacy and agreement versions from type 15 items and saves the
 * whole response as JSON. All writes go through the AccountPrefs editor and are committed by one
 * flush, after which the same JSON is passed to AthenaImpl.
 */
package app.login.presenter;

import android.content.Context;

import app.prefs.AccountPrefs;
import app.auth.request.ApiCallback;
import com.google.gson.Gson;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;

import tech.palm.lib.athena.AthenaImpl;

public class CloudConfigCallback extends ApiCallback {

    public final LoginPresenter presenter;

    public CloudConfigCallback(LoginPresenter presenter, Context context, Class dataClass) {
        super(context, dataClass);
        this.presenter = presenter;
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onResult(int code, Object data, String requestTag) {
        CloudConfigRes result = (CloudConfigRes) data;
        if (presenter.isViewAttached() && result != null && result.cloudClientConfigs != null) {
            // timeStamp is set before serialising, so the saved JSON carries the local time it was
            // received.
            result.timeStamp = System.currentTimeMillis();
            // diff is server time minus local time in milliseconds, and offsets within validPeriod
            // are stored as zero. For example, sysTime 1,000,500 against local 1,000,000 gives
            // 500: with validPeriod 1000 it is stored as 0, and with validPeriod 300 it stays 500.
            long diff = result.sysTime - System.currentTimeMillis();
            if (Math.abs(diff) <= result.validPeriod) {
                diff = 0;
            }
            String content = new Gson().toJson(result);
            AccountPrefs prefs = AccountPrefs.getInstance(presenter.getActivity());
            for (CloudConfigRes.ConfigItem item : result.cloudClientConfigs) {
                if (item == null) {
                    continue;
                }
                //类型15的云控，获取具体的隐私政策和用户协议版本
                if (item.type == 15) {
                    if (item.configMap != null) {
                        // String.valueOf turns a missing key into the text "null", which is then
                        // stored like any other version.
                        String privacyVersion = String.valueOf(item.configMap.get("privacyVersion"));
                        String agreementVersion = String.valueOf(item.configMap.get("userAgreementVersion"));
                        prefs.ensureEditor();
                        prefs.editor.putString("privacy_version", privacyVersion);
                        prefs.ensureEditor();
                        prefs.editor.putString("user_agreement_version", agreementVersion);
                    }
                }
            }

            prefs.ensureEditor();
            prefs.editor.putString("key_cloud_config", content);
            prefs.ensureEditor();
            prefs.editor.putLong("key_time_diff", diff);
            // A single flush commits the versions, the JSON and the time offset together.
            prefs.flush();
            //Athena发送云控数据
            AthenaImpl athena = AthenaImpl.getInstance(presenter.getActivity());
            athena.remoteConfigReceived(content);
        }
    }
}
