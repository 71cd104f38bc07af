/*
 * Opens the external user agreement page and reports the tap with the stored agreement version. A
 * URL saved under "ext_user_agreement_url" in the app's SharedPreferences overrides the uiConfig
 * resource.
 */
package app.login.listener;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import app.account.widget.ThrottledClickSpan;
import com.transsion.athenacust.AthenaCust;
import com.transsion.xuanniao.account.help.view.WebViewActivity;
import com.transsion.xuanniao.account.login.view.LoginActivity;

public class ExtUserAgreementClickListener implements ThrottledClickSpan.SpanClickListener {
    public final LoginActivity activity;

    public ExtUserAgreementClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(@NonNull View view) {
        // All failures, from preferences, resources, launch or tracking, are logged and swallowed.
        // An exception before openUrl also means no event is sent.
        try {
            SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
            String savedUrl = preferences.getString("ext_user_agreement_url", "");

            int titleRes = activity.uiConfig.extAgreementRes;

            String url = savedUrl;
            // An absent or empty saved URL falls back to the extAgreementUrl string resource; the
            // title resource is the same either way.
            if (TextUtils.isEmpty(savedUrl)) {
                url = activity.getString(activity.uiConfig.extAgreementUrl);
            }
            WebViewActivity.openUrl(activity, titleRes, url);
            // Sent as "ext_uav", or as an empty string when no version has been stored.
            String agreementVersion = preferences.getString("ext_user_agreement_version", "");
            Bundle extras = new Bundle();
            extras.putString("ext_uav", agreementVersion);
            // Unlike the privacy and developer listeners, this reports under "user_agreement_cl",
            // with the same id 7710.
            new AthenaCust("user_agreement_cl", 7710)
                    .trackCommon(extras, null)
                    .submit();
        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
        }
    }
}
