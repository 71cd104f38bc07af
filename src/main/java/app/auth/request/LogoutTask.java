package app.auth.request;

import account.util.AccountUtils;
import app.bootstrap.ActionConstants;
import app.bootstrap.AppBootstrap;
import app.prefs.AccountPrefs;

public class LogoutTask implements Runnable {
    public final ApiCallback owner;
    public LogoutTask(ApiCallback owner){
        this.owner=owner;
    }
    @Override
    public void run() {
        // requires logout
        AccountPrefs accountPrefs=AccountPrefs.getInstance(owner.context);
        accountPrefs.setLoginTimeOut(true);
        accountPrefs.setLoginTimeOutMillis(System.currentTimeMillis());
        accountPrefs.flush();
        AccountUtils.logout(owner.context);
        AppBootstrap.start(owner.context, ActionConstants.getDefaultAction(), null);
    }
}
