/*
 * Opens the user agreement when its span is tapped. It uses the same throttle and lastClickTime as
 * the privacy listener, so a tap on either span within one second of the previous tap on either is
 * ignored.
 */
package app.account.agreement;

import account.util.AccountUtils;
import app.account.ui.BrandUtils;
import app.account.widget.ThrottledClickSpan;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.help.view.WebViewActivity;
import com.transsion.xuanniao.account.model.data.PrivacyAgreementMap;

import tech.palm.lib.athena.AthenaImpl;

public class UserAgreementClickListener implements ThrottledClickSpan.SpanClickListener {
    public final PolicyDialog policyDialog;

    public UserAgreementClickListener(PolicyDialog policyDialog) {
        this.policyDialog = policyDialog;
    }

    @Override
    public void onClick(@NonNull View view) {
        // Math.abs turns a gap made negative by a clock set backwards into a large positive one,
        // so that tap is not blocked.
        long timeDifference = Math.abs(System.currentTimeMillis() - this.policyDialog.lastClickTime);
        this.policyDialog.lastClickTime = System.currentTimeMillis();
        if (timeDifference < 1000) {
            return;
        }
        AthenaImpl.getInstance(this.policyDialog.activity).userAgreementCl();
        String agreementUrl = PrivacyAgreementMap.getAgreementUrl(
                AccountUtils.getLanguage(this.policyDialog.activity));
        // With no local URL for the language, the link comes from requestPolicy; a mapped URL
        // first passes through BrandUtils.replaceLegalAgreementLink.
        if (TextUtils.isEmpty(agreementUrl)) {
            this.policyDialog.requestPolicy("usage");
        } else {
            WebViewActivity.openUrl(this.policyDialog.activity, R.string.xn_user_agreement,
                    BrandUtils.replaceLegalAgreementLink(agreementUrl));
        }
    }
}
