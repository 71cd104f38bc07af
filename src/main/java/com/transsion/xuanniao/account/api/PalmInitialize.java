/*
 * Registers, once when this class is loaded, an account provider with the shared XNManager
 * singleton so the SDK can call into this module for key upload, login state, tokens, account info
 * and the bind-phone prompt. Login state is kept in the AccountManager store and the
 * "AccountPrefs" shared preferences. setToken writes the token, a login flag and a refresh
 * timestamp; isLogged and getTokenExpiredTs read them back, and refreshToken uses the remaining
 * lifetime to decide whether to ask AuthManager for a new token. applyKey sets the server mode and
 * app configuration, then uploads a signing key while AccountManager reports it not yet uploaded
 * and a network is up.
 */
package com.transsion.xuanniao.account.api;

import app.account.session.AppConfig;
import app.account.session.AuthManager;
import app.account.sdk.core.bootstrap.ActionConstants;
import app.account.sdk.core.bootstrap.AppBootstrap;
import app.account.ui.BrandUtils;
import app.auth.request.ApiCallback;
import app.auth.request.RequestSender;
import app.account.store.AccountManager;
import account.util.AccountUtils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.transsion.palmsdk.PalmConstants;
import com.transsion.palmsdk.PalmID;
import com.transsion.palmsdk.account.XNManager;
import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.bind.phone.view.BindingPhoneActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.ApplyKeyReq;
import com.transsion.xuanniao.account.model.data.Config;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import tech.palm.lib.athena.AthenaImpl;
import tech.palm.lib.net.BaseModeApp;

/**
 * Holds no instance state; its only effect is the static initializer, so the provider is
 * registered only after this class has been loaded.
 */
public class PalmInitialize implements Serializable {
    static {
        XNManager.getInstance().setAccountProvider(new XNManager.AccountProvider() {
            // Set after the account id has been added to the analytics headers, so isLogged loads
            // the account and adds the id at most once for this provider.
            public boolean headAccountIdAdded = false;

            @Override
            public void applyKey(Context context, String appKey, int mode) {
                try {
                    // Mode 2 is forced when the system property is true, whatever the mode
                    // argument is; mode 3 applies only otherwise, and any other value leaves both
                    // static fields unchanged. Both fields are set together so they agree.
                    if(mode == 2 || AccountUtils.getSystemBooleanProperty(context, "debug.palmsdk.test_mode", false)){
                        BaseModeApp.MODE = 2;
                        PalmConstants.SERVER_MODE =  2;
                    } else if(mode == 3) {
                        BaseModeApp.MODE = 3;
                        PalmConstants.SERVER_MODE =  3;
                    }
                } catch (Exception e) {
                    // A failure here is only logged, and initialization goes on with whatever mode
                    // is already set.
                    Log.d("com.palm.id.log", Log.getStackTraceString(e));
                }

                try {
                    BrandUtils.checkClientIdMissing(context);
                    // Configuration is applied before the upload check, so it happens on every
                    // call, even when the key was uploaded earlier.
                    AppConfig.INSTANCE.appKey = appKey;
                    AppConfig.INSTANCE.load(context);
                    // Once the uploaded flag is stored, later calls skip the network check and the
                    // request.
                    if(AccountManager.Holder.INSTANCE.isKeyUploaded(context)){
                        return;
                    }
                    boolean connected = false;
                    // A null context skips the check and leaves connected false, so no request is
                    // sent.
                    if(context != null) {
                        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (connectivityManager != null) {
                            try {
                                // API 23 and up inspect the active network's transports; Wi-Fi,
                                // cellular, VPN or Ethernet counts as connected, without checking
                                // that the network is validated. Older releases use NetworkInfo
                                // instead.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    Network network = connectivityManager.getActiveNetwork();
                                    if (network != null) {
                                        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                                        if (capabilities != null) {
                                            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                                                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                                                connected = true;
                                            }
                                        }
                                    }
                                } else {
                                    NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                                    if (info != null) {
                                        connected = info.isConnected();
                                    }
                                }
                            } catch (Exception e) {
                                // Errors from the connectivity service leave connected false, so
                                // the upload is skipped this time and tried again on a later
                                // applyKey.
                                e.printStackTrace();
                            }
                        }
                    }
                    if(connected) {
                        // The request carries the Base64 public signing key, its hash as the key
                        // id, and a device id that is created if none exists yet.
                        ApplyKeyReq req = new ApplyKeyReq();
                        req.publicKey1061 = AccountManager.Holder.INSTANCE.getSignatureKeyBase64(context);
                        req.keyId = AccountManager.Holder.INSTANCE.getSignatureKeyHash(context);
                        RequestSender sender = new RequestSender(context);
                        req.deviceId = AccountUtils.getOrCreateDeviceId(context);
                        sender.sendPost("/sdk/config/apply-key", req, new ApiCallback(context,"",BaseData.class) {
                            @Override
                            public void onResult(int code, Object data, String message) {
                                // Sets the flag whatever code is received; until this runs, later
                                // applyKey calls send the request again.
                                AccountManager.Holder.INSTANCE.setKeyUploaded(context,true);
                            }
                            @Override
                            public void onRetry() {

                            }
                        });
                    }
                } catch (Exception e) {
                    Log.d("com.palm.id.log", Log.getStackTraceString(e));
                }
            }

            @Override
            public boolean isLogged(Context context) {
                // Login flag written by setToken; false when it was never written.
                boolean isLogin = context.getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).getBoolean("is_logged_in", false);
                // Tried only while logged in and not yet done; an exception or a missing cached
                // account leaves the flag false, so the next call tries again.
                if(isLogin && !headAccountIdAdded) {
                    try {
                        AccountRes res = AccountManager.Holder.INSTANCE.loadAccount(context);
                        if(res != null) {
                            AthenaImpl.getInstance(context).addHeadAccountId(res.xuanniaoId);
                            headAccountIdAdded = true;
                        }
                    } catch (Exception ex) {
                        // The analytics header is optional; retried on the next call
                    }
                }
                return isLogin;
            }

            @Override
            public boolean refreshToken(Context context, String token, PalmID.IPalmApiListener<String> listener) {
                try {
                    long etime = getTokenExpiredTs(context);
                    // A refresh is requested when a listener or a token is passed, or when 30
                    // minutes (1,800,000 ms) or less remain. For example, with both null and
                    // 2,000,000 ms left, nothing is sent and false is returned.
                    if(listener != null || token != null || etime <= 30 * 60 * 1000) {
                        return AuthManager.getInstance().refreshLocalToken(context, token, listener);
                    }
                } catch (Exception e) {
                    Log.d("com.palm.id.log", Log.getStackTraceString(e));
                }
                // Also reached when AuthManager throws.
                return false;
            }

            // An empty or null token counts as logout: the login flag becomes false and the cached
            // account is cleared.
            public void setToken(Context context, String token ,String traceId) {
                AccountManager.Holder.INSTANCE.saveToken(context,token, traceId);
                boolean loggedIn = token != null && token.length() > 0;
                SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("is_logged_in", loggedIn);
                if (loggedIn) {
                    // The refresh time moves only on login, which restarts the countdown in
                    // getTokenExpiredTs.
                    editor.putLong("key_refresh_time", System.currentTimeMillis());
                }
                // The timeout flag is cleared in both cases. apply() writes to disk
                // asynchronously, but later reads through these preferences in this process see
                // the new values at once.
                editor.putBoolean("is_login_time_out", false);
                editor.apply();
                if (!loggedIn) {
                    AccountManager.Holder.INSTANCE.clearAccount(context);
                }
                // Receivers get a notify flag and the new login state under the action from
                // ActionConstants.
                Bundle bundle = new Bundle();
                bundle.putBoolean("notify", true);
                bundle.putBoolean("is_login", loggedIn);
                AppBootstrap.sendBroadcast(context, ActionConstants.getAction(), bundle);
            }

            @Override
            public String getToken(Context context) {
                // Returns "" when the store has no config; config.token can still be null, which
                // getTokenExpiredTs checks before parsing.
                String token = "";
                AccountManager manager = AccountManager.Holder.INSTANCE;
                manager.ensureStore(context);
                Config config = manager.loadConfig();
                if(config!= null)
                {
                    token = config.token;
                }
                return token;
            }

            // Returns the milliseconds left before the token expires, counted from the refresh
            // time saved by setToken, or 0.
            public long getTokenExpiredTs(Context context) {
                // Default lifetime of 2 hours (7,200,000 ms), kept when there is no token or its
                // payload can't be read.
                long etime = 2 * 60 * 60 * 1000;
                try {
                    String token = getToken(context);
                    if (token != null && token.length() > 0) {
                        String[] pieces = token.split("\\.");
                        // Decodes the second dot-separated segment, the JWT payload, as URL-safe
                        // Base64 without padding; a token without a dot throws here and keeps the
                        // default.
                        JSONObject header = new JSONObject(new String(Base64.decode(pieces[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), StandardCharsets.UTF_8));
                        // Lifetime is exp minus iat in seconds, scaled to ms; for example, iat
                        // 1000 and exp 4600 give 3,600,000 ms.
                        etime = (header.getInt("exp") - header.getInt("iat")) * 1000L;
                    }
                } catch (Exception e) {
                    // Keep the default lifetime if the token can't be parsed
                }
                long ctime = System.currentTimeMillis();
                long ltime = context.getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).getLong("key_refresh_time", 0);

                // Example: etime 3,600,000 with a refresh 600,000 ms ago returns 3,000,000. A
                // stored time of 0 (never written) makes the elapsed time exceed etime, and a
                // clock set back makes it zero or negative; both return 0, which refreshToken
                // treats as due.
                if(ctime - ltime > 0 && ctime - ltime < etime) {
                    return etime - (ctime - ltime);
                } else {
                    Log.d("com.palm.id.log", "etime = " + etime + ", ltime = " +ltime + ", ctime = " + ctime);
                    return 0;
                }
            }

            @Override
            public void getLoginRecord(Context context, int showSystem ,PalmID.IPalmApiListener<String> listener) {
                AuthManager.getInstance().getLoginRecord(context, showSystem ,listener);
            }

            @Override
            public String getAccountInfo(Context context, boolean forceUpdate) {
                AccountRes res = AccountManager.Holder.INSTANCE.loadAccount(context);
                String accountInfo = null;
                // The cached account is serialized with Gson unless forceUpdate is set. Otherwise,
                // or when nothing is cached, a profile fetch is started, this call returns null,
                // and the fetched data does not come back through this return value.
                if(res != null && !forceUpdate){
                    accountInfo = new Gson().toJson(res);
                } else {
                    AuthManager.getInstance().fetchAccountProfile(context);
                }
                return accountInfo;
            }

            public void silentLogin(Context context, String scope) {
                try {
                    // Errors from AuthManager are logged, not passed to the caller.
                    AuthManager.getInstance().authorizeScope(context,scope);
                } catch (Exception e) {
                    Log.d("com.palm.id.log", Log.getStackTraceString(e));
                }
            }

            @Override
            public void silentLogout(Context context, boolean destory){
                try {
                    // Same handling as silentLogin: failures are only logged.
                    AuthManager.getInstance().logout(context,destory);
                } catch (Exception e) {
                    Log.d("com.palm.id.log", Log.getStackTraceString(e));
                }
            }

            @Override
            public void showBindPhoneDialog(final Activity activity) {
                // Nothing is shown when the cached account already has a phone; with no cached
                // account, the dialog is still shown.
                AccountRes res = AccountManager.Holder.INSTANCE.loadAccount(activity);
                if(res != null && !TextUtils.isEmpty(res.phone)){
                    Log.d("com.palm.id.log", "Phone number already exists");
                    return;
                }
                // Outside touches don't cancel the dialog, so the user has to pick a button; the
                // negative handler does nothing itself.
                new PromptDialog.Builder(activity, R.style.dialog_soft_input)
                        .setTitle(R.string.xn_set)
                        .setMessage(R.string.sdk_text_bind_phone)
                        .setPositiveButton(activity.getString(R.string.sdk_text_bind), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The click is tracked before the bind screen starts; its result
                                // returns to the calling activity with request code 200.
                                AthenaImpl.getInstance(activity).trackAccountEvent("sdk_bing_phone_pop_cl", null);
                                Intent intent = new Intent(activity, BindingPhoneActivity.class);
                                activity.startActivityForResult(intent, 200);
                            }
                        })
                        .setNegativeButton(activity.getString(R.string.xn_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setCanceledOnTouchOutside(false)
                        .show();
                // The show event is logged only on this path, after show(), and not when the early
                // return skips the dialog.
                AthenaImpl.getInstance(activity).trackAccountEvent("sdk_bing_phone_pop_show", null);
            }

        });
    }
}
