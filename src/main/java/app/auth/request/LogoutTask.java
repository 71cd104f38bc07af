/*
 * Ends the local session on the main thread after the server rejects the refresh token. It records
 * a login timeout flag and its time in prefs, logs out through AccountUtils and sends a broadcast
 * with the action from ActionConstants.
 */
package app.auth.request;

import account.util.AccountUtils;
import app.account.sdk.core.bootstrap.ActionConstants;
import app.account.sdk.core.bootstrap.AppBootstrap;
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
        AppBootstrap.sendBroadcast(owner.context, ActionConstants.getAction(), null);
    }
}
