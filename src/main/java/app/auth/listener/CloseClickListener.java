package app.auth.listener;

import android.view.View;

import com.transsion.xuanniao.account.auth.view.PalmPrevActivity;

public class CloseClickListener implements View.OnClickListener {
    public final PalmPrevActivity activity;

    public CloseClickListener(PalmPrevActivity activity) {
        this.activity = activity;
    }

    // onStop cancels the pending auth request
    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
