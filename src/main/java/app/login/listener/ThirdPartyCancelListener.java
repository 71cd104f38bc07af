/*
 * Dialog button handler for declining a third-party login: it reports a cancel click with the
 * stored thirdPartyType to Athena and, unlike ThirdPartyOpenListener, requests no token.
 */
package app.login.listener;

import android.content.DialogInterface;

import com.transsion.xuanniao.account.login.view.LoginActivity;

import tech.palm.lib.athena.AthenaImpl;

public class ThirdPartyCancelListener implements DialogInterface.OnClickListener {
    public final String thirdPartyType;
    public final LoginActivity activity;

    public ThirdPartyCancelListener(LoginActivity activity, String thirdPartyType) {
        this.activity = activity;
        this.thirdPartyType = thirdPartyType;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AthenaImpl.getInstance(activity).loginByTPButtonCl("cancel", thirdPartyType);
    }
}
