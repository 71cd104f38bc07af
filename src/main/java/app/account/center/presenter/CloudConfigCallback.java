package app.account.center.presenter;

import android.content.Context;

import app.auth.request.ApiCallback;
import app.prefs.AccountPrefs;

import com.google.gson.Gson;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;

import tech.palm.lib.athena.AthenaImpl;

public class CloudConfigCallback extends ApiCallback<CloudConfigRes> {
    public final UserCenterPresenter presenter;

    public CloudConfigCallback(UserCenterPresenter presenter, Context context, Class<CloudConfigRes> dataClass) {
        super(context, dataClass);
        this.presenter = presenter;
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void onResult(int code, CloudConfigRes result, String msg) {
        if (!presenter.isViewAttached() || result == null || result.cloudClientConfigs == null) return;
        result.timeStamp = System.currentTimeMillis();
        long diff = result.sysTime - result.timeStamp;
        if (Math.abs(diff) <= result.validPeriod) {
            diff = 0;
        }
        String content = new Gson().toJson(result);
        AccountPrefs prefs = AccountPrefs.getInstance(presenter.getView());
        prefs.ensureEditor();
        for (CloudConfigRes.ConfigItem item : result.cloudClientConfigs) {
            if (item != null && item.type == 15 && item.configMap != null) {
                prefs.editor.putString("privacy_version", String.valueOf(item.configMap.get("privacyVersion")));
                prefs.editor.putString("user_agreement_version", String.valueOf(item.configMap.get("userAgreementVersion")));
            }
        }
        prefs.editor.putString("key_cloud_config", content);
        prefs.editor.putLong("key_time_diff", diff);
        prefs.flush();
        AthenaImpl.getInstance(presenter.getView()).remoteConfigReceived(content);
    }
}
