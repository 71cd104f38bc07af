package app.auth.listener;

import android.view.View;

import com.transsion.xuanniao.account.auth.view.PalmPrevActivity;

public class LoginClickListener implements View.OnClickListener {
    public final PalmPrevActivity activity;

    public LoginClickListener(PalmPrevActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.fetchAuth(true);
    }
}
