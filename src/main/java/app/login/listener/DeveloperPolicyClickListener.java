/*
 * Opens the developer policy page named by the login activity's uiConfig in WebViewActivity, then
 * reports the tap with the stored developer policy version. Unlike the external privacy and
 * agreement listeners it has no try/catch, so an exception here reaches the caller.
 */
package app.login.listener;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import app.account.widget.ThrottledClickSpan;
import com.transsion.athenacust.AthenaCust;
import com.transsion.xuanniao.account.help.view.WebViewActivity;
import com.transsion.xuanniao.account.login.view.LoginActivity;

public class DeveloperPolicyClickListener implements ThrottledClickSpan.SpanClickListener {
    public final LoginActivity activity;

    public DeveloperPolicyClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(@NonNull View view) {
        // The URL always comes from the extDeveloperUrl string resource; no stored URL is
        // consulted.
        WebViewActivity.openUrl(activity, activity.uiConfig.extDeveloperRes, activity.getString(activity.uiConfig.extDeveloperUrl));

        SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        // An empty string is sent when nothing is saved under "ext_developer_policy_version".
        String developerPolicyVersion = preferences.getString("ext_developer_policy_version", "");
        Bundle extras = new Bundle();
        extras.putString("ext_dpv", developerPolicyVersion);
        // Uses the same event name and id as ExtPrivacyPolicyClickListener; only the "ext_dpv" key
        // sets it apart.
        new AthenaCust("privacy_policy_cl", 7710)
                .trackCommon(extras, null)
                .submit();
    }
}
