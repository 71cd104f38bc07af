/*
 * Dialog button handler for accepting a third-party login: it reports an open click with
 * thirdPartyType to Athena, then has the presenter apply the third-party token.
 */
package app.login.listener;

import android.content.DialogInterface;

import com.transsion.xuanniao.account.login.view.LoginActivity;

import tech.palm.lib.athena.AthenaImpl;

public class ThirdPartyOpenListener implements DialogInterface.OnClickListener {
    public final String thirdPartyType;
    public final int position;
    public final LoginActivity activity;

    public ThirdPartyOpenListener(LoginActivity activity, String thirdPartyType, int position) {
        this.activity = activity;
        this.thirdPartyType = thirdPartyType;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AthenaImpl.getInstance(activity).loginByTPButtonCl("open", thirdPartyType);
        // The position fixed at construction picks the token, not the which argument of the dialog
        // click.
        activity.presenter.applyThirdToken(position);
    }
}
