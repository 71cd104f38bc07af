/*
 * Handles account authorization against a remote account service: it gets an authorization code
 * for a pending scope request, can trade that code for a token, refreshes the stored access token,
 * logs out, and fetches login records and the profile. authorizeScope looks up the PalmAuthRequest
 * registered for a scope, sends the stored bearer token with app identity headers, and reports a
 * result bundle or an exception on that same request object. If the server returns code 40055, it
 * synchronously calls refreshLocalToken and then runs again. Tokens live in AccountManager's
 * store, while login flags and timestamps live in the "AccountPrefs" shared preferences.
 * refreshLocalToken and logout write those preferences, and getLoginRecord and fetchAccountProfile
 * read them to decide whether to send a request.
 */
package app.account.session;

import account.util.AccountUtils;
import app.account.sdk.core.bootstrap.ActionConstants;
import app.account.sdk.core.bootstrap.AppBootstrap;
import app.account.store.AccountManager;
import app.account.store.CipherParams;
import app.auth.request.ApiCallback;
import app.auth.request.HttpClient;
import app.auth.request.RequestSender;
import app.auth.view.LoginPresenter;
import app.prefs.AccountPrefs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.transsion.athenacust.AthenaCust;
import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.palmsdk.PalmID;
import com.transsion.palmsdk.auth.PalmAuthManager;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.auth.data.AuthTokenReq;
import com.transsion.xuanniao.account.auth.data.AuthTokenRes;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.CommReq;
import com.transsion.xuanniao.account.model.data.Config;
import com.transsion.xuanniao.account.model.data.LoginRecRes;
import com.transsion.xuanniao.account.model.data.LoginRes;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Holds no per-call state of its own; every method reads tokens from AccountManager and flags from
 * shared preferences each time it runs.
 */
public class AuthManager {

    /**
     * Shared instance, created by the first getInstance call that finds it null.
     */
    public static AuthManager instance;


    /**
     * The second null check inside the lock stops a thread that waited on the lock from replacing
     * an instance that another thread has just created.
     */
    public static AuthManager getInstance() {
        if (instance == null) {
            synchronized (AuthManager.class) {
                if (instance == null) {
                    instance = new AuthManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns nothing; the outcome is delivered later through the PalmAuthRequest registered for
     * scope. If no request is registered, the call does nothing. If the network check fails, the
     * request gets code 40103 at once and nothing is sent.
     */
    public void authorizeScope(Context context, String scope) {
        final PalmAuthRequest authRequest = PalmAuthManager.getInstance(context).getAuthRequest(scope);
        if (authRequest == null) {
            return;
        }
        if (!AuthManager.networkAvailable(context)) {
            authRequest.setException(40103, "network unavailable");
            return;
        }
        final PalmAuthParam authParam = authRequest.getAuthParam();
        Map<String, String> headers = new HashMap<>();
        AccountManager accountManager = AccountManager.Holder.INSTANCE;
        accountManager.ensureStore(context);
        Config config = accountManager.loadConfig();
        // With no stored config the header is still sent, with an empty token after "Bearer ".
        String token = config != null ? config.token : "";
        headers.put("Authorization", "Bearer " + token);
        Resources resources = context.getResources();
        // The language value comes from the app's xn_language string resource; it is empty only
        // when resources are unavailable.
        headers.put("Language", resources != null ? resources.getString(R.string.xn_language) : "");
        headers.put("Client-ID", authParam.getAppid());
        headers.put("AppSign", authParam.getAppSign());
        headers.put("AppPackage", authParam.getPkgName());
        // The map from the auth param is extended with fixed grant_type and response_type values,
        // which replace any entries it already had under those keys.
        Map<String, Object> params = authParam.toMap();
        params.put("grant_type", "authorization_code");
        params.put("response_type", "code");
        // Both callback branches below report back through authRequest, so the caller of the scope
        // request learns the outcome there and not from this method.
        new LoginPresenter().getWithParams(headers, params, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.d("com.palm.id.log", Log.getStackTraceString(e));
                // A transport failure such as a timeout maps to 40104 with the exception message,
                // then a failure event is submitted without an errcode.
                authRequest.setException(40104, e.getMessage());
                Bundle params = new Bundle();
                params.putString("appid", authRequest.getAuthParam().getAppid());
                params.putString("version", "2.0.0.16");
                params.putString("ti_s_result", "failure");
                new AthenaCust("sdk_auth_scope_result", 7710).trackCommon(params, null).submit();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                try {
                    int code = response.code();
                    // The body is read once into a string. It is logged only for non-200
                    // responses, but it is parsed either way, so error fields in a non-200 body
                    // are still used.
                    String body = response.body().string();
                    Log.d("com.palm.id.log", "onResponse code = " + code);
                    if (code != 200) {
                        Log.d("com.palm.id.log", "onResponse body = " + body);
                    }
                    JSONObject object = new JSONObject(body);
                    // Two error shapes are accepted: "errorCode" with "error_description", or a
                    // numeric "code" with "message". For example, {"code":40055,"message":"m"}
                    // gives errorCode 0 and then code 40055, which leads to the refresh path. On
                    // success, "code" holds the authorization code; optInt returns 0 for a value
                    // that does not parse as a number, so that response does not count as an
                    // error.
                    int errorCode = object.optInt("errorCode", 0);
                    if (errorCode > 0 || object.optInt("code") > 0) { // error
                        if (errorCode > 0) {
                            authRequest.setException(errorCode, object.optString("error_description"));
                        } else {
                            errorCode = object.optInt("code");
                            String desc = object.optString("message");
                            if (errorCode == 40055) {
                                // refresh the token and retry
                                if (AuthManager.this.refreshLocalToken(context, null, null)) {
                                    authorizeScope(context, scope);
                                } else {
                                    authRequest.setException(errorCode, desc);
                                }
                            } else {
                                authRequest.setException(errorCode, desc);
                            }
                        }
                        // errcode records whichever code was chosen above, either "errorCode" or
                        // the numeric "code".
                        Bundle params = new Bundle();
                        params.putString("appid", authRequest.getAuthParam().getAppid());
                        params.putString("version", "2.0.0.16");
                        params.putString("ti_s_result", "failure");
                        params.putInt("errcode", errorCode);
                        new AthenaCust("sdk_auth_scope_result", 7710).trackCommon(params, null).submit();
                        return;
                    }
                    // getString throws if "state" is missing; the outer catch turns that into
                    // 40104. The state must equal the one sent in authParam, so a response that
                    // does not match this request is rejected.
                    String state = object.getString("state");
                    if (!TextUtils.equals(state, authParam.getState())) {
                        authRequest.setException(40104, "state data error");
                        return;
                    }
                    // A response can pass the state check and still have no authorization code;
                    // that case is reported as a data error and not passed on.
                    if (!object.has("code")) { // data error
                        authRequest.setException(40104, "code data error");
                        return;
                    }
                    // When the caller asked for a token, the code is exchanged through
                    // requestToken, which reports on the same request. Otherwise the code is
                    // returned directly in the result bundle.
                    if (authParam.isReqToken()) {
                        requestToken(AuthManager.this, context, scope, object.getString("code"));
                    } else { // without request token.

                        // user_info and linked_id are added only when an account is stored
                        // locally. linked_id is the string form of xuanniaoId's hashCode, not the
                        // id itself.
                        AccountRes account = AccountManager.Holder.INSTANCE.loadAccount(context);
                        Bundle result = new Bundle();
                        try {
                            if (account != null) {
                                result.putString("user_info", new JSONObject().put("nickName", account.nickname)
                                        .put("userName", account.username)
                                        .put("avatarUrl", account.avatarUrl).toString());
                                result.putString("linked_id", String.valueOf(account.xuanniaoId.hashCode()));
                            }
                            // open_id comes from optString, so it is an empty string when the
                            // response omits it.
                            result.putString("token_info", new JSONObject().put("auth_code", object.getString("code"))
                                    .put("open_id", object.optString("open_id")).toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A failure while building the bundle reports 40104 and returns before
                            // the success event, so no success is recorded.
                            authRequest.setException(40104, e.getMessage());
                            return;
                        }
                        Bundle params = new Bundle();
                        params.putString("appid", authRequest.getAuthParam().getAppid());
                        params.putString("version", "2.0.0.16");
                        params.putString("ti_s_result", "success");
                        new AthenaCust("sdk_auth_result", 7710).trackCommon(params, null).submit();
                        // The success event is submitted before the result is handed to the
                        // request.
                        authRequest.setResult(result);
                    }
                } catch (Exception e) {
                    // Any parse or unexpected error in the handler above, including a missing
                    // "state", ends up here as 40104.
                    Log.d("com.palm.id.log", Log.getStackTraceString(e));
                    authRequest.setException(40104, e.getMessage());
                }
            }
        });
    }

    /**
     * Static, so it takes the manager explicitly; authorizeScope passes AuthManager.this. The auth
     * request is looked up again by scope, and all outcomes are reported on it.
     */
    public static void requestToken(AuthManager authManager, final Context context, String scope, String code) {
        PalmAuthManager palmAuthManager = PalmAuthManager.getInstance(context);
        final PalmAuthRequest authRequest = palmAuthManager.getAuthRequest(scope);
        if (!AuthManager.networkAvailable(context)) {
            authRequest.setException(40103, "network unavailable");
            return;
        }
        PalmAuthParam authParam = authRequest.getAuthParam();
        // Only client_id, redirect_uri, scope, code and grant_type are copied into AuthTokenReq;
        // any other entries in the map are not sent.
        Map<String, String> params = authParam.toMap();
        params.put("code", code);
        params.put("grant_type", "authorization_code");
        try {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(40, TimeUnit.SECONDS)
                    .readTimeout(40, TimeUnit.SECONDS)
                    .build();
            PalmSdkAuthCallback callback = new PalmSdkAuthCallback(authManager, context, AuthTokenRes.class, context, authRequest, scope, code);
            AuthTokenReq req = new AuthTokenReq();
            req.setClientId(params.get("client_id"));
            req.setRedirectUri(params.get("redirect_uri"));
            req.setScope(params.get("scope"));
            req.setCode(params.get("code"));
            req.setGrantType(params.get("grant_type"));
            // The same CipherParams object is passed to CommReq.generateReq and set on the
            // callback, so building the request and handling its response use one session.
            CipherParams session = AccountManager.Holder.INSTANCE.getCipherParams();
            callback.session = session;
            Object tokenReq = CommReq.generateReq(context, session, req);
            // The server's answer goes to PalmSdkAuthCallback, not to the catch below.
            new HttpClient().postAsync(context, AccountUtils.buildAccountUrl("/client/token-crypt"), tokenReq, callback);
        } catch (Exception e) {
            // Catches only exceptions thrown while building or dispatching the request; it reports
            // 40104 and submits a failure event with that errcode.
            authRequest.setException(40104, e.getMessage());
            Bundle params2 = new Bundle();
            params2.putString("appid", authRequest.getAuthParam().getAppid());
            params2.putString("version", "2.0.0.16");
            params2.putString("ti_s_result", "failure");
            params2.putInt("errcode", 40104);
            new AthenaCust("sdk_auth_result", 7710).trackCommon(params2, null).submit();
        }
    }

    /**
     * Returns false for a null context, a missing ConnectivityManager or any thrown exception.
     * From API 23 on, the active network counts only if it has a Wi-Fi, cellular, VPN or Ethernet
     * transport. Older versions rely on NetworkInfo.isConnected.
     */
    private static boolean networkAvailable(Context context) {
        boolean result = false;
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = connectivityManager.getActiveNetwork();
                if (network != null) {
                    NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                    if (capabilities != null) {
                        result = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ||
                                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                    }
                }
            } else {
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    result = activeNetwork.isConnected();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Blocks until the server answers, because postSync returns the Response directly. Returns
     * true only on a successful response whose tokens were saved. A non-empty refreshToken
     * argument takes precedence over the stored one, and it also decides whether the relogin flag
     * is set and the login broadcast is sent.
     */
    public boolean refreshLocalToken(Context context, String refreshToken, PalmID.IPalmApiListener<String> listener) {
        Log.d("com.palm.id.log", "refreshLocalToken -----> start");
        String rt;
        if (refreshToken != null && refreshToken.length() > 0) {
            rt = refreshToken;
        } else {
            AccountManager accountManager = AccountManager.Holder.INSTANCE;
            accountManager.ensureStore(context);
            Config config = accountManager.loadConfig();
            rt = config != null ? config.refreshToken : "";
        }
        // With no refresh token anywhere, the method reports 40105 and returns without contacting
        // the server.
        if (TextUtils.isEmpty(rt)) {
            Log.d("com.palm.id.log", "refreshLocalToken rt = null");
            if (listener != null) listener.onFailure(40105, "not login");
            return false;
        }
        Map<String, String> params = new HashMap<>();
        params.put("refreshToken", rt);
        try {
            Response response = new HttpClient().postSync(context, AccountUtils.buildAccountUrl("/sdk/login/refresh-token"), params);
            if (response != null && response.isSuccessful()) {
                String body = response.body().string();
                Log.d("com.palm.id.log", "refreshLocalToken -----> success");
                LoginRes.SdkToken sdkToken = new Gson().fromJson(body, LoginRes.SdkToken.class);
                // Both the access token and the refresh token from the response replace the stored
                // ones, so the next authorizeScope uses the new bearer token.
                AccountManager.Holder.INSTANCE.saveToken(context, sdkToken.accessToken, sdkToken.refreshToken);

                // is_logged_in set here is the flag that getLoginRecord and fetchAccountProfile
                // check before sending anything.
                SharedPreferences refreshTimePrefs = context.getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = refreshTimePrefs.edit();
                editor.putBoolean("is_logged_in", true).putLong("key_refresh_time", System.currentTimeMillis());
                // Only an explicitly supplied refresh token marks a relogin and, below, sends the
                // login broadcast; refreshing from the stored token updates tokens silently.
                if (!TextUtils.isEmpty(refreshToken)) {
                    editor.putBoolean("key_tudc_relogin", true);
                }
                editor.apply();
                if (!TextUtils.isEmpty(refreshToken)) {
                    Bundle loginBundle = new Bundle();
                    loginBundle.putBoolean("notify", true);
                    loginBundle.putBoolean("is_login", true);
                    AppBootstrap.sendBroadcast(context, ActionConstants.getAction(), loginBundle);
                }

                if (listener != null)
                    listener.onSuccess(sdkToken.accessToken);
                return true;
            } else {
                // A 400 body is parsed as BaseData. Code 400006 records a timeout flag with a
                // timestamp, logs out locally, broadcasts with null extras and reports 40105. Any
                // other code reports 40104 with "code,message"; for example, code 400010 with
                // message "x" gives "400010,x".
                if (response != null && response.code() == 400) {
                    try {
                        String body = response.body().string();
                        Log.d("com.palm.id.log", "refreshLocalToken -----> " + body);
                        BaseData res = new Gson().fromJson(body, BaseData.class);
                        if (res.code == 400006) {
                            SharedPreferences loginTypePrefs = context.getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
                            loginTypePrefs.edit().putBoolean("is_login_time_out", true)
                                    .putLong("login_time_out", System.currentTimeMillis()).apply();
                            AccountUtils.logout(context);
                            AppBootstrap.sendBroadcast(context, ActionConstants.getAction(), null);
                            if (listener != null)
                                listener.onFailure(40105, res.message);
                        } else {
                            if (listener != null)
                                listener.onFailure(40104, res.code + "," + res.message);
                        }
                    } catch (Exception e) {
                        Log.d("com.palm.id.log", Log.getStackTraceString(e));
                        if (listener != null)
                            listener.onFailure(40104, e.getMessage());
                    }
                } else {
                    // Other statuses close the response and report the status code; every path
                    // through this else block ends in the final return false.
                    if (response == null) {
                        Log.d("com.palm.id.log", "refreshLocalToken -----> response = null");
                        if (listener != null)
                            listener.onFailure(40104, "response is null");
                    } else {
                        response.close();
                        if (listener != null)
                            listener.onFailure(40104, "response code " + response.code());
                    }
                }
            }
        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
            if (listener != null)
                listener.onFailure(40104, e.getMessage());
            return false;
        }
        return false;
    }

    /**
     * With isTimeOut true, only local state is cleared: account data, a broadcast, and the timeout
     * flag reset. The server is not contacted. Otherwise the server logout runs first, and local
     * cleanup happens only in its success callback.
     */
    public void logout(Context context, final boolean isTimeOut) {
        Log.d("com.palm.id.log", "logout");
        if (isTimeOut) {
            AccountUtils.logout(context);
            AppBootstrap.sendBroadcast(context, ActionConstants.getAction(), null);

            SharedPreferences loginTypePrefs = context.getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = loginTypePrefs.edit().putBoolean("is_login_time_out", false);
            // Applies the timeout flag reset only when edit() returned an editor.
            if (editor != null)
                editor.apply();
            return;
        }
        // The request body is null. On error the local account is kept and a SILENT_LOGOUT local
        // broadcast carries the server's code and message instead; a retry repeats the whole call
        // with the same isTimeOut value.
        new HttpClient().postAsync(context, AccountUtils.buildAccountUrl("/sdk/login/logout"), null, new ApiCallback<BaseData>(context, BaseData.class) {
            @Override
            public void onResult(int code, BaseData data, String raw) {
                Log.d("com.palm.id.log", "logout onSuccess");
                AccountUtils.logout(context);
                AppBootstrap.sendBroadcast(context, ActionConstants.getAction(), null);

                // After a server logout the timeout flag is cleared through AccountPrefs; the
                // timeout branch above clears it with a direct preferences write.
                AccountPrefs accountPrefs = AccountPrefs.getInstance(context);
                accountPrefs.setLoginTimeOut(false);
                accountPrefs.flush();
            }

            @Override
            public void showError(BaseData data, String msg) {
                Intent intent = new Intent("intent.action.SILENT_LOGOUT");
                intent.putExtra("error_code", data.code);
                intent.putExtra("error_message", data.message);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

            @Override
            public void onRetry() {
                logout(context, isTimeOut);
            }
        });
    }


    /**
     * type 0 sends a GET for the login type and reports the whole LoginRecRes as JSON. type 1
     * sends a POST for the last phone verification and reports lastVerifyTime as a string. Any
     * other type sends nothing, and the listener is never called. Both types first require
     * is_logged_in, which refreshLocalToken sets.
     */
    public void getLoginRecord(Context context, int type, PalmID.IPalmApiListener<String> listener) {
        try {
            SharedPreferences loginTypePrefs = context.getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
            boolean isLogin = loginTypePrefs.getBoolean("is_logged_in", false);
            if (!isLogin) {
                if (listener != null)
                    listener.onFailure(40105, "not login");
                return;
            }
            ApiCallback<LoginRecRes> callback = new ApiCallback<LoginRecRes>(context, null, LoginRecRes.class) {
                @Override
                public void onResult(int code, LoginRecRes data, String raw) {
                    Log.d("com.palm.id.log", "getLoginRecord onSuccess");
                    // Null data is reported as a success with a null value, not as a failure.
                    if (data != null) {
                        if (listener != null) {
                            if (type == 0) {
                                listener.onSuccess(new Gson().toJson(data));
                            } else if (type == 1) {
                                listener.onSuccess(String.valueOf(data.lastVerifyTime));
                            }
                        }
                    } else {
                        if (listener != null)
                            listener.onSuccess(null);
                    }
                }

                @Override
                public void showError(BaseData data, String msg) {
                    // Server errors are reported as 40104 with the server's message.
                    Log.d("com.palm.id.log", "getLoginRecord onFailed " + data.message);
                    if (listener != null)
                        listener.onFailure(40104, data.message);
                }

                @Override
                public void onRetry() {
                    Log.d("com.palm.id.log", "getLoginRecord onRetry");
                    // A retry runs the whole method again, including the login check.
                    getLoginRecord(context, type, listener);
                }
            };
            RequestSender sender = new RequestSender(context);
            if (type == 0) {
                sender.sendGet("/sdk/account/login-type", null, callback);
            } else if (type == 1) {
                sender.sendPost("/sdk/verification/last-phone-verify", (Object) null, callback);
            }
        } catch (Exception e) {
            Log.d("com.palm.id.log", "getLoginRecord e = " + e.getMessage());
            if (listener != null)
                listener.onFailure(40104, e.getMessage());
        }
    }


    /**
     * Reports nothing to the caller. When logged in, it requests the profile and saves any
     * non-null result through AccountManager, where authorizeScope later reads it for user_info
     * and linked_id. Failures are only logged.
     */
    public void fetchAccountProfile(Context context) {
        try {
            SharedPreferences loginTypePrefs = context.getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
            boolean isLogin = loginTypePrefs.getBoolean("is_logged_in", false);
            if (!isLogin) {
                return;
            }
            ApiCallback<AccountRes> callback = new ApiCallback<AccountRes>(context, null, AccountRes.class) {
                @Override
                public void onResult(int code, AccountRes data, String raw) {
                    if (data != null) {
                        AccountManager.Holder.INSTANCE.saveAccount(context, data);
                    }
                }

                @Override
                public void onRetry() {
                    fetchAccountProfile(context);
                }
            };
            RequestSender sender = new RequestSender(context);
            // As in requestToken, one CipherParams object both builds the request through
            // CommReq.generateReq and is set on the callback.
            CipherParams session = AccountManager.Holder.INSTANCE.getCipherParams();
            callback.session = session;
            Map<String, String> map = new HashMap<>();
            // Fixed values go into the map, which CommReq.generateReq packs together with the
            // session before the POST.
            map.put("sign", "sign");
            map.put("enableBase64Img", "1");
            sender.sendPost("/sdk/account/get-profile-crypt", CommReq.generateReq(context, session, map), callback);
        } catch (Exception e) {
            Log.d("com.palm.id.log", "getAccountFromNet e = " + e.getMessage());
        }
    }
}
