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

/**
 * Opens the user agreement for the current UI language. It reports the tap, reads xn_language and
 * looks up a URL in PrivacyAgreementMap. A found URL is rewritten by
 * BrandUtils.replaceLegalAgreementLink and opened in WebViewActivity. With no URL, the presenter
 * is asked to fetch the policy of type "usage".
 */
public class UserAgreementClickListener implements ThrottledClickSpan.SpanClickListener {
    public final LoginActivity activity;

    public UserAgreementClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(@NonNull View view) {
        AthenaImpl.getInstance(activity).userAgreementCl();
        Context context = activity;
        Resources resources = context.getResources();
        // lang stays empty if no Resources object is returned.
        String lang = "";
        if (resources != null) {
            lang = resources.getString(R.string.xn_language);
        }
        String url = PrivacyAgreementMap.getAgreementUrl(lang);
        if (TextUtils.isEmpty(url)) {
            // The "usage" type tells this request apart from the "Policy" type sent by
            // PrivacyPolicyClickListener.
            activity.presenter.getPolicy("usage");
        } else {
            WebViewActivity.openUrl(activity, R.string.xn_user_agreement, BrandUtils.replaceLegalAgreementLink(url));
        }
    }
}
