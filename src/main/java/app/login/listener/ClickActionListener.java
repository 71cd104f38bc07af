/*
 * Click handler that calls cancelAuth with true on the login activity, whichever view was clicked.
 */
package app.login.listener;

import android.view.View;

import com.transsion.xuanniao.account.login.view.LoginActivity;

public class ClickActionListener implements View.OnClickListener {
    public final LoginActivity activity;

    public ClickActionListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.cancelAuth(true);
    }
}
