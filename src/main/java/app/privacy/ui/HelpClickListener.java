/*
 * Handles taps on the help link in the privacy update dialog. It calls AthenaImpl's
 * agreementUpLnCl with "help" and starts PrivacyCenterActivity from the stored context.
 */
package app.privacy.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import com.transsion.xuanniao.account.help.view.PrivacyCenterActivity;

import app.account.widget.ThrottledClickSpan;
import tech.palm.lib.athena.AthenaImpl;

public class HelpClickListener implements ThrottledClickSpan.SpanClickListener {
    public final Context context;

    public HelpClickListener(PrivacyUpdateDialog owner, Context context) {
        this.context = context;
    }

    @Override
    public void onClick(@NonNull View widget) {
        AthenaImpl.getInstance(context).agreementUpLnCl("help");
        Intent intent = new Intent(context, PrivacyCenterActivity.class);
        context.startActivity(intent);
    }
}
