/*
 * Opens the external privacy policy page and reports the tap with the stored policy version. A URL
 * saved in the app's SharedPreferences under "ext_privacy_policy_url" takes priority over the
 * uiConfig string resource.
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

public class ExtPrivacyPolicyClickListener implements ThrottledClickSpan.SpanClickListener {
    public final LoginActivity activity;

    public ExtPrivacyPolicyClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(@NonNull View view) {
        // Any exception from reading preferences, resolving resources, launching the page or
        // tracking is logged and swallowed, so a failed tap shows nothing. A failure before
        // openUrl also skips the tracking.
        try {
            SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
            String url = preferences.getString("ext_privacy_policy_url", "");
            int titleRes = activity.uiConfig.extPrivacyRes;
            // isEmpty covers both a missing key (the "" default) and a stored empty string; either
            // one falls back to the extPrivacyUrl resource.
            if (TextUtils.isEmpty(url)) {
                url = activity.getString(activity.uiConfig.extPrivacyUrl);
            }
            WebViewActivity.openUrl(activity, titleRes, url);
            // The version is read after the page is launched and is sent as "ext_pv", or as an
            // empty string when none is stored.
            String privacyVersion = preferences.getString("ext_privacy_policy_version", "");

            Bundle extras = new Bundle();
            extras.putString("ext_pv", privacyVersion);
            new AthenaCust("privacy_policy_cl", 7710)
                    .trackCommon(extras, null)
                    .submit();
        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
        }
    }
}
