package app.auth.listener;

import android.view.View;

import account.util.AccountUtils;

import com.transsion.xuanniao.account.auth.view.PalmPrevActivity;

public class SwitchAccountClickListener implements View.OnClickListener {
    public final PalmPrevActivity activity;

    public SwitchAccountClickListener(PalmPrevActivity activity) {
        this.activity = activity;
    }

    // logs the account out here and hands the auth request to the login screen, as on an expired login
    @Override
    public void onClick(View v) {
        AccountUtils.logout(activity);
        activity.onLoginExpired();
    }
}
