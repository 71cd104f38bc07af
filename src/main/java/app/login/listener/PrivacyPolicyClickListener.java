/*
 * Opens the privacy policy for the current UI language. It reports the tap, reads the xn_language
 * string and looks up a URL in PrivacyAgreementMap. With a URL, it opens the address rewritten by
 * BrandUtils.replaceLegalAgreementLink in WebViewActivity. Without one, it asks the presenter to
 * fetch the policy with type "Policy".
 */
package app.login.listener;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import app.account.ui.BrandUtils;
import app.account.widget.ThrottledClickSpan;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.help.view.WebViewActivity;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.model.data.PrivacyAgreementMap;

import tech.palm.lib.athena.AthenaImpl;

public class PrivacyPolicyClickListener implements ThrottledClickSpan.SpanClickListener {
    public final LoginActivity activity;

    public PrivacyPolicyClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(@NonNull View view) {
        AthenaImpl.getInstance(activity).privacyPolicyCl();
        Context context = activity;
        Resources resources = context.getResources();
        // lang stays empty when getResources returns null.
        String lang = "";
        if (resources != null) {
            lang = resources.getString(R.string.xn_language);
        }
        String privacyUrl = PrivacyAgreementMap.getPrivacyUrl(lang);
        if (TextUtils.isEmpty(privacyUrl)) {
            // The type "Policy" tells this request apart from the "usage" type used for the user
            // agreement.
            activity.presenter.getPolicy("Policy");
        } else {
            WebViewActivity.openUrl(activity, R.string.xn_privacy_policy, BrandUtils.replaceLegalAgreementLink(privacyUrl));
        }
    }
}
