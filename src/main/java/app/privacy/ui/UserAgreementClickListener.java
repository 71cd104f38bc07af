/*
 * Handles taps on PolicyDialog's user-agreement link. It passes the stored user-agreement version
 * to AthenaImpl's tudcUpgradeUAV. It then opens the agreement URL mapped for the current language
 * after brand rewriting, or falls back to the dialog's server fetch.
 */
package app.privacy.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.help.view.WebViewActivity;
import com.transsion.xuanniao.account.model.data.PrivacyAgreementMap;

import app.account.ui.BrandUtils;
import app.prefs.AccountPrefs;
import account.util.AccountUtils;
import app.account.widget.ThrottledClickSpan;
import tech.palm.lib.athena.AthenaImpl;

public class UserAgreementClickListener implements ThrottledClickSpan.SpanClickListener {
    public final Context context;
    public final PolicyDialog owner;

    public UserAgreementClickListener(PolicyDialog owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // The version is read through owner.activity, while the lookups below use the separately
        // supplied context.
        AthenaImpl.getInstance(context).tudcUpgradeUAV(AccountPrefs.getInstance(owner.activity).getUserAgreementVersion());
        String url = PrivacyAgreementMap.getAgreementUrl(AccountUtils.getLanguage(context));
        // isEmpty is true for null and "", and either case means there is no local mapping for the
        // language.
        if (TextUtils.isEmpty(url)) {
            // "usage" is the only type that makes loadPolicy open the user agreement instead of
            // the privacy policy.
            owner.loadPolicy("usage");
        } else {
            WebViewActivity.openUrl(context, R.string.xn_user_agreement, BrandUtils.replaceLegalAgreementLink(url));
        }
    }
}
