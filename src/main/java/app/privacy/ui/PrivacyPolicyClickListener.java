/*
 * Handles taps on the privacy-policy link in PrivacyUpdateDialog. It shares a two-second throttle
 * with the agreement link. It calls AthenaImpl's agreementUpLnCl with "policy", then opens the
 * locally mapped privacy URL after brand rewriting. With no mapping, it has the dialog fetch the
 * URL from the server.
 */
package app.privacy.ui;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.help.view.WebViewActivity;
import com.transsion.xuanniao.account.model.data.PrivacyAgreementMap;

import app.account.ui.BrandUtils;
import account.util.AccountUtils;
import app.account.widget.ThrottledClickSpan;
import tech.palm.lib.athena.AthenaImpl;

public class PrivacyPolicyClickListener implements ThrottledClickSpan.SpanClickListener {
    public final Context context;
    public final PrivacyUpdateDialog owner;

    public PrivacyPolicyClickListener(PrivacyUpdateDialog owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // The throttle uses the owner's shared lastClickTime, so a tap on either link within 2000
        // ms of the last accepted one is dropped.
        if (SystemClock.elapsedRealtime() < owner.lastClickTime + 2000) {
            return;
        }
        owner.lastClickTime = SystemClock.elapsedRealtime();

        AthenaImpl.getInstance(context).agreementUpLnCl("policy");
        String url = PrivacyAgreementMap.getPrivacyUrl(AccountUtils.getLanguage(context));
        if (TextUtils.isEmpty(url)) {
            // loadPolicy treats any type other than "usage" as the privacy policy, so "Policy"
            // opens the privacy URL.
            owner.loadPolicy("Policy");
        } else {
            WebViewActivity.openUrl(context, R.string.xn_privacy_policy, BrandUtils.replaceLegalAgreementLink(url));
        }
    }
}
