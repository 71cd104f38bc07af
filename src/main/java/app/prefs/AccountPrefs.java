/*
 * Wraps the AccountPrefs preferences file with typed getters and setters for login state, login
 * timeouts, refresh time, cloud config and agreement versions. Setters only stage changes on the
 * editor inherited from BasePrefs, and nothing is saved until flush is called on the same object.
 */
package app.prefs;

import android.content.Context;

import com.transsion.xuanniao.account.R;

public class AccountPrefs extends BasePrefs {
    private static final String PREFS_NAME = "AccountPrefs";
    private static final String KEY_IS_LOGGED_IN = "is_logged_in";
    public Context context;

    public AccountPrefs(Context context, String name) {
        super(context, name);
        this.context = context;
    }

    /**
     * Returns a new wrapper on every call, so edits staged on one instance are not visible through
     * another until that instance is flushed.
     */
    public static AccountPrefs getInstance(Context context) {
        return new AccountPrefs(context.getApplicationContext(), PREFS_NAME);
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean(KEY_IS_LOGGED_IN, false);
    }

    public void setLoggedIn(boolean loggedIn) {
        ensureEditor();
        editor.putBoolean(KEY_IS_LOGGED_IN, loggedIn);
    }

    public String getPrivacyVersion() {
        // Falls back to the bundled version string when no version has been stored, which is the
        // same default ApiClient sends.
        return prefs.getString("privacy_version", context.getString(R.string.xn_privacy_version));
    }

    public String getUserAgreementVersion() {
        return prefs.getString("user_agreement_version", context.getString(R.string.xn_user_agreement_version));
    }

    public String getCloudConfig() {
        return prefs.getString("key_cloud_config", "");
    }

    public void setLoginTimeOut(boolean loginTimeOut) {
        ensureEditor();
        editor.putBoolean("is_login_time_out", loginTimeOut);
    }

    public void setLoginTimeOutMillis(long time) {
        ensureEditor();
        editor.putLong("login_time_out", time);
    }

    public void setRefreshTime(long time) {
        ensureEditor();
        editor.putLong("key_refresh_time", time);
    }

}
