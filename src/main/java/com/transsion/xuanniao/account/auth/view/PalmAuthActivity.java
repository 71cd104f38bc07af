/*
 * Resolves a pending Palm authorization request by its id and either sends the user to
 * LoginActivity or asks the server for an authorization code or a list of scopes. The id is read
 * from saved state or the intent, and the request object is looked up through PalmAuthManager. If
 * the login flag is set, fetchAuth checks connectivity and calls presenter.getWithParams with a
 * bearer token and the caller's app identity headers. The reply ends in one of three ways: a
 * result bundle (or a token exchange through requestToken), a hand-off to PalmAuthActivity2, or
 * showError, which records the failure on the request and finishes. A 40055 reply triggers one
 * token refresh, and the presenter reports back through onTokenRefreshed or onLoginExpired.
 */
package com.transsion.xuanniao.account.auth.view;

import app.account.store.AccountManager;
import app.account.ui.BrandUtils;
import app.auth.listener.PalmAuthCallback;
import app.auth.view.LoginPresenter;
import app.auth.view.LoginView;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.transsion.athenacust.AthenaCust;
import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.palmsdk.auth.PalmAuthManager;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.widgetslib.util.Utils;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.auth.data.AuthTokenRes;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.Config;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Implements LoginView so that LoginPresenter can report token refresh, login expiry and errors
 * back to this screen. The static requestToken reads this activity's authRequest and presenter
 * fields, so both must be set before it runs.
 */
public class PalmAuthActivity extends BaseActivity implements LoginView {

    /**
     * 授权的请求信息
     */
    public PalmAuthRequest authRequest;
    /**
     * 处理登录相关
     */
    public LoginPresenter presenter;

    /**
     * Set by the first 40055 reply, so a second 40055 goes to showError instead of refreshing
     * again. It is not saved in instance state, so a recreated activity starts at false.
     */
    public boolean retried = false;

    @Override
    public void applyOrientation() {
        // The translucent brand theme is applied only when the dynamic-theme resource flag is
        // true.
        if (getResources().getBoolean(R.bool.sdk_theme_is_dynamic)) {
            Utils.setAppTheme(this, R.style.XNTranslucent,
                    R.style.XNTranslucent_xos, R.style.XNTranslucent_itel);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String authRequestId = null;
        // Saved state is checked first so a recreated activity keeps the id written by
        // onSaveInstanceState; the intent extra is the fallback.
        if (savedInstanceState != null) {
            authRequestId = savedInstanceState.getString("auth_request");
        }
        if (authRequestId == null) {
            authRequestId = getIntent().getStringExtra("auth_request");
        }
        authRequest = PalmAuthManager.getInstance(this).getAuthRequest(authRequestId);
        // An unknown or missing id leaves no request to report to, so the activity finishes
        // without setting any result or exception.
        if (authRequest == null) {
            finish();
            return;
        }
        //初始化presenter
        presenter = new LoginPresenter();
        // The presenter calls back through this view; onDestroy clears the field again.
        presenter.view = this;
        // Only a stored preference flag is checked here, not the token itself; a stale token
        // surfaces later as a server error code such as 40055.
        boolean haveLogin = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE)
                .getBoolean("is_logged_in", false);
        //未登录账号，需要执行登录操作
        if (!haveLogin) {
            //去玄鸟登录
            Intent startXuanniao = new Intent(this, LoginActivity.class);
            // The request id is passed so LoginActivity can resume this request; this activity
            // finishes without setting a result, so the request stays open.
            startXuanniao.putExtra("isFinish", true);
            startXuanniao.putExtra("source", authRequest.getAuthParam().getPkgName());
            startXuanniao.putExtra("auth_request", authRequest.getAuthRequestId());
            startActivity(startXuanniao);
            finish();
            return;
        }
        setContentView(R.layout.xn_activity_palm_auth);
        fetchAuth(true);
    }

    /**
     * showLoading is false when called from onTokenRefreshed, so the retry after a refresh runs
     * without showing the loading message again.
     */
    private void fetchAuth(boolean showLoading) {
        //检查网络：WiFi、蜂窝、VPN 或以太网
        boolean available = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Network network = connectivityManager.getActiveNetwork();
                    if (network != null) {
                        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                        if (capabilities != null) {
                            // Counts as available only if the active network has one of these four
                            // transports; any exception while checking leaves available false.
                            available = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                        }
                    }
                } else {
                    // Before API 23 the older NetworkInfo connected state is used instead of
                    // transport capabilities.
                    NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                    available = info != null && info.isConnected();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!available) {
            // 40103 marks no connectivity, both here and in requestToken.
            showError(40103, "network unavailable");
            return;
        }
        //读取token
        PalmAuthParam authParam = authRequest.getAuthParam();
        Map<String, String> headers = new HashMap<>();
        AccountManager accountManager = AccountManager.Holder.INSTANCE;
        accountManager.ensureStore(this);
        Config config = accountManager.loadConfig();
        // With no stored config the header is "Bearer " with an empty token, and the server reply
        // decides what follows.
        headers.put("Authorization", "Bearer " + (config != null ? config.token : ""));
        headers.put("Language", getResources() != null
                ? getResources().getString(R.string.xn_language) : "");
        headers.put("Client-ID", authParam.getAppid());
        headers.put("AppSign", authParam.getAppSign());
        headers.put("AppPackage", authParam.getPkgName());
        // Query parameters are the caller's auth params plus fixed grant_type and response_type;
        // put overwrites any same keys from toMap.
        Map<String, Object> paramMap = authParam.toMap();
        paramMap.put("grant_type", "authorization_code");
        paramMap.put("response_type", "code");
        if (showLoading) {
            showLoading(getString(R.string.xn_loading_login));
        }
        presenter.getWithParams(headers, paramMap, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // A transport failure is reported as 40104 and tracked under the scope-result
                // event with a failure result.
                Log.d("com.palm.id.log", Log.getStackTraceString(e));
                showError(40104, e.getMessage());
                Bundle bundle = new Bundle();
                bundle.putString("appid", authRequest.getAuthParam().getAppid());
                bundle.putString("version", "2.0.0.16");
                bundle.putString("ti_s_result", "failure");
                bundle.putInt("errcode", 40104);
                new AthenaCust("sdk_auth_scope_result",
                        7710).trackCommon(bundle, null)
                        .submit();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                try {
                    int responseCode = response.code();
                    // Non-200 bodies are logged but still parsed, because errors arrive as
                    // errorCode or code fields in the JSON.
                    String str = response.body().string();
                    Log.d("com.palm.id.log", "onResponse code = " + responseCode);
                    if (responseCode != 200) {
                        Log.d("com.palm.id.log", "onResponse body = " + str);
                    }
                    JSONObject resultData = new JSONObject(str);
                    int errorCode = resultData.optInt("errorCode", 0);
                    // optInt returns 0 for a missing or non-numeric field, so a reply whose "code"
                    // is a non-numeric authorization code counts as success, while a numeric code
                    // such as 40055 goes to the error branch.
                    if (errorCode <= 0 && resultData.optInt("code") <= 0) {
                        // getString throws if "state" is missing, which the outer catch turns into
                        // 40104. The state must equal the one the caller sent, otherwise the reply
                        // is rejected.
                        String state = resultData.getString("state");
                        if (!TextUtils.equals(state, authParam.getState())) {
                            showError(40104, "state data error");
                            return;
                        }
                        // A "code" field means authorization is already granted; a "scopes" field
                        // means the user must still confirm the scopes on the next screen.
                        if (resultData.has("code")) {
                            // When the caller asked for a token, the code is exchanged through
                            // requestToken instead of being returned.
                            if (authParam.isReqToken()) {
                                requestToken(PalmAuthActivity.this, resultData.getString("code"));
                                return;
                            }
                            // If no account is stored, the result carries only token_info.
                            AccountRes accountRes = AccountManager.Holder.INSTANCE.loadAccount(
                                    PalmAuthActivity.this);
                            Bundle result = new Bundle();
                            try {
                                if (accountRes != null) {
                                    //用户信息
                                    JSONObject userInfo = new JSONObject()
                                            .put("nickName", accountRes.nickname)
                                            .put("userName", accountRes.username)
                                            .put("avatarUrl", accountRes.avatarUrl);
                                    result.putString("user_info", userInfo.toString());
                                    String userId = accountRes.xuanniaoId;
                                    // linked_id is the decimal hashCode of the account id, not the
                                    // id itself; for example, an id of "a" gives "97".
                                    result.putString("linked_id", String.valueOf(userId.hashCode()));
                                    result.putString("linked_pkg", getPackageName());
                                    result.putString("linked_bd", BrandUtils.getBrandIdName());
                                }
                                //授权信息
                                JSONObject tokenInfo = new JSONObject()
                                        .put("auth_code", resultData.getString("code"))
                                        .put("open_id", resultData.optString("open_id"));
                                result.putString("token_info", tokenInfo.toString());
                            } catch (Exception ignored) {
                                Log.d("com.palm.id.log", Log.getStackTraceString(ignored));
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("appid", authRequest.getAuthParam().getAppid());
                            bundle.putString("version", "2.0.0.16");
                            bundle.putString("ti_s_result", "success");
                            new AthenaCust("sdk_auth_result",
                                    7710).trackCommon(bundle, null).submit();
                            // The bundle is handed back to the requester before the activity
                            // closes.
                            authRequest.setResult(result);
                            finish();
                        } else if (resultData.has("scopes")) {
                            //获取授权范围成功
                            Bundle bundle = new Bundle();
                            bundle.putString("appid", authRequest.getAuthParam().getAppid());
                            bundle.putString("version", "2.0.0.16");
                            bundle.putString("ti_s_result", "success");
                            new AthenaCust("sdk_auth_scope_result",
                                    7710).trackCommon(bundle, null)
                                    .submit();
                            Intent intent = new Intent(PalmAuthActivity.this,
                                    PalmAuthActivity2.class);
                            // The whole reply JSON goes along as a string, and the request id lets
                            // PalmAuthActivity2 find the same pending request.
                            intent.putExtra("scopes", resultData.toString());
                            intent.putExtra("auth_request", authRequest.getAuthRequestId());
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        int code;
                        // A positive errorCode takes precedence and uses error_description;
                        // otherwise the code field is used with message.
                        if (errorCode > 0) {
                            code = errorCode;
                            showError(errorCode, resultData.optString("error_description"));
                        } else {
                            code = resultData.optInt("code");
                            // The first 40055 refreshes the token and the presenter then calls
                            // onTokenRefreshed or onLoginExpired. The failure event below is still
                            // submitted with 40055 even in that case.
                            if (code == 40055 && !retried) {
                                retried = true;
                                presenter.refreshToken(PalmAuthActivity.this);
                            } else {
                                showError(code, resultData.optString("message"));
                            }
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("appid", authRequest.getAuthParam().getAppid());
                        bundle.putString("version", "2.0.0.16");
                        bundle.putString("ti_s_result", "failure");
                        bundle.putInt("errcode", code);
                        new AthenaCust("sdk_auth_scope_result",
                                7710).trackCommon(bundle, null)
                                .submit();
                    }
                } catch (Exception e) {
                    // JSON errors, a missing state and other exceptions in handling all end as
                    // 40104.
                    Log.d("com.palm.id.log", Log.getStackTraceString(e));
                    showError(40104, e.getMessage());
                }
            }
        });
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onTokenRefreshed() {
        // Reruns the whole fetch, including the network check, with the refreshed token.
        fetchAuth(false);
    }

    @Override
    public void onLoginExpired() {
        //token过期
        Intent intent = new Intent(PalmAuthActivity.this, LoginActivity.class);
        intent.putExtra("isFinish", true);
        intent.putExtra("source", authRequest.getAuthParam().getPkgName());
        intent.putExtra("auth_request", authRequest.getAuthRequestId());
        startActivity(intent);
        finish();
    }

    @Override
    public void showError(int errorCode, String error) {
        // Every failure path ends here: the code and message are stored on the request for the
        // caller, and then the screen closes.
        if (authRequest != null) {
            authRequest.setException(errorCode, error);
        }
        finish();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the loading message once the activity is no longer visible.
        hideLoading();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (authRequest != null) {
            // Stores the request id for onCreate to read back after recreation.
            outState.putString("auth_request", authRequest.getAuthRequestId());
        }
    }

    @Override
    public void onBackPressed() {
        // The default handling runs first, then the request is marked cancelled.
        super.onBackPressed();
        if (authRequest != null) {
            authRequest.onCancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Detaches this activity from the presenter so the presenter no longer holds this
            // activity as its view.
            presenter.view = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Exchanges an authorization code for a token after the same connectivity check as fetchAuth.
     * Handling of the reply is left to PalmAuthCallback, built with AuthTokenRes and the code.
     */
    public static void requestToken(PalmAuthActivity activity, String code) {
        //检查网络：WiFi、蜂窝、VPN 或以太网
        boolean available = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Network network = connectivityManager.getActiveNetwork();
                    if (network != null) {
                        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                        if (capabilities != null) {
                            available = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                        }
                    }
                } else {
                    NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                    available = info != null && info.isConnected();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!available) {
            activity.showError(40103, "network unavailable");
            return;
        }
        Map<String, Object> params = activity.authRequest.getAuthParam().toMap();
        // The code is added and grant_type is set to authorization_code, overwriting any value
        // from toMap.
        params.put("code", code);
        params.put("grant_type", "authorization_code");
        try {
            activity.presenter.requestAuthToken(activity, params, new PalmAuthCallback(activity,
                    activity, AuthTokenRes.class, code));
        } catch (Exception e) {
            activity.showError(40104, e.getMessage());
            Bundle bundle = new Bundle();
            bundle.putString("appid", activity.authRequest.getAuthParam().getAppid());
            bundle.putString("version", "2.0.0.16");
            bundle.putString("ti_s_result", "failure");
            bundle.putInt("errcode", 40104);
            new AthenaCust("sdk_auth_result",
                    7710).trackCommon(bundle, null)
                    .submit();
        }
    }
}
