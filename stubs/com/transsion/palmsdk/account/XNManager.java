// Stand-in for the account SDK's XNManager (com.transsion.palmsdk): holds the provider that the app's PalmInitialize registers.
package com.transsion.palmsdk.account;

import android.app.Activity;
import android.content.Context;

import com.transsion.palmsdk.PalmID;

public class XNManager {
    public AccountProvider accountProvider;

    public static XNManager getInstance() {
        return Holder.INSTANCE;
    }

    public void setAccountProvider(AccountProvider provider) {
        accountProvider = provider;
    }

    public AccountProvider getAccountProvider() {
        try {
            Class.forName("com.transsion.xuanniao.account.api.PalmInitialize");
        } catch (ClassNotFoundException e) {
            return null;
        }
        return accountProvider;
    }

    public static class Holder {
        public static final XNManager INSTANCE = new XNManager();
    }

    public interface AccountProvider {
        void applyKey(Context context, String appKey, int mode);

        boolean isLogged(Context context);

        boolean refreshToken(Context context, String token, PalmID.IPalmApiListener<String> listener);

        void setToken(Context context, String token, String traceId);

        String getToken(Context context);

        long getTokenExpiredTs(Context context);

        void getLoginRecord(Context context, int showSystem, PalmID.IPalmApiListener<String> listener);

        String getAccountInfo(Context context, boolean forceUpdate);

        void silentLogin(Context context, String scope);

        void silentLogout(Context context, boolean destroy);

        void showBindPhoneDialog(Activity activity);
    }
}
