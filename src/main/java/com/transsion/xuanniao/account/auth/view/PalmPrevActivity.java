/*
 * Shows the signed-in account to the user while another app's authorization request waits, then
 * asks the server for an authorization code or a scope list and hands the outcome back through the
 * shared PalmAuthRequest. onCreate finds the request by id, sends the user to LoginActivity when
 * the preferences say they are logged out, and otherwise shows the cached account and refreshes
 * the profile. fetchAuth then either reports an error, exchanges the code through requestToken,
 * returns the code directly, or forwards the scopes to PalmAuthActivity2. The authRequest field is
 * shared state: each ending path sets it to null after it delivers a result, error, cancel or
 * handoff, so the request is settled at most once here.
 */
package com.transsion.xuanniao.account.auth.view;

import app.auth.request.ApiCallback;
import app.auth.request.RequestSender;
import app.account.store.AccountManager;
import app.account.ui.BitmapSaveTask;
import app.account.ui.BrandUtils;
import app.account.ui.SaveCallback;
import app.auth.listener.CloseClickListener;
import app.auth.listener.LoginClickListener;
import app.auth.listener.PalmPrevAuthCallback;
import app.auth.listener.PalmPrevLoginCallback;
import app.auth.listener.SwitchAccountClickListener;
import app.auth.view.LoginPresenter;
import app.auth.view.LoginView;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.transsion.athenacust.AthenaCust;
import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.palmsdk.auth.PalmAuthManager;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.widgetslib.util.Utils;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.auth.data.AuthTokenRes;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.widget.RoundImageView;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.CommReq;
import com.transsion.xuanniao.account.model.data.Config;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Acts as the LoginView for LoginPresenter, which reports back through getContext,
 * onTokenRefreshed, onLoginExpired and showError.
 */
public class PalmPrevActivity extends BaseActivity implements LoginView {
  /**
   * Set when the server first answers with code 40055 and a token refresh starts; it stays true,
   * so a second 40055 goes to showError instead of refreshing again.
   */
  public boolean retried = false;
  /**
   * The pending request from PalmAuthManager; null once it has been completed, cancelled or handed
   * to another activity, so callers must check for null before using it.
   */
  public PalmAuthRequest authRequest;
  public LoginPresenter presenter;

  // Exchanges the authorization code for a token.
  public static void requestToken(PalmPrevActivity activity, String code, PalmAuthParam authParam) {
    if (!isNetworkAvailable(activity.getApplicationContext())) {
      activity.showError(40103, "network unavailable");
      return;
    }
    Map<String, Object> req = authParam.toMap();
    req.put("code", code);
    req.put("grant_type", "authorization_code");
    try {
      activity.presenter.requestAuthToken(activity, req,
          new PalmPrevAuthCallback(activity, activity, AuthTokenRes.class, authParam, code));
    } catch (Exception e) {
      // showError settles the request and finishes first; the failure analytics event, with
      // errcode 40104, is still submitted afterwards.
      activity.showError(40104, e.getMessage());
      Bundle bundle = new Bundle();
      bundle.putString("appid", authParam.getAppid());
      bundle.putString("version", "2.0.0.16");
      bundle.putString("ti_s_result", "failure");
      bundle.putInt("errcode", 40104);
      new AthenaCust("sdk_auth_result", 7710).trackCommon(bundle, null).submit();
    }
  }

  @Override public void applyOrientation() {
    // The translucent theme variants are applied only when the resource flag is true; otherwise
    // the activity keeps its manifest theme.
    if (getResources().getBoolean(R.bool.sdk_theme_is_dynamic)) {
      Utils.setAppTheme(this, R.style.XNTranslucent, R.style.XNTranslucent_xos,
          R.style.XNTranslucent_itel);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String authedReqId = getIntent().getStringExtra("auth_request");
    // The intent's id takes precedence, and the saved state is read only when the activity is
    // being recreated and the intent carries no id.
    if (savedInstanceState != null && TextUtils.isEmpty(authedReqId)) // recreate authRequest
    {
      authedReqId = savedInstanceState.getString("auth_request", null);
    }
    authRequest = PalmAuthManager.getInstance(this).getAuthRequest(authedReqId);
    // A null lookup means the manager no longer holds a request for this id, so there is nothing
    // to answer and the activity closes.
    if (authRequest == null) {
      finish();
      return;
    }
    presenter = new LoginPresenter();
    // Links the presenter back to this view so its callbacks arrive here; onDestroy clears the
    // link again.
    presenter.view = this;

    SharedPreferences pref = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
    // The false default means that missing preferences count as logged out.
    boolean isLoggedIn = pref.getBoolean("is_logged_in", false);
    if (!isLoggedIn) {
      Intent intent = new Intent(this, LoginActivity.class);
      intent.putExtra("isFinish", true);
      intent.putExtra("source", authRequest.getAuthParam().getPkgName());
      intent.putExtra("auth_request", authRequest.getAuthRequestId());
      startActivity(intent);
      // LoginActivity now owns the request through its id, so the field is cleared before finish
      // and onStop will not cancel it.
      authRequest = null;
      finish();
      return;
    }
    setContentView(R.layout.xn_activity_palm_prev);

    // The cached account is shown immediately, and then the get-profile-crypt call below refreshes
    // it through PalmPrevLoginCallback.
    AccountRes accountRes = AccountManager.Holder.INSTANCE.loadAccount(this);
    if (accountRes != null) {
      showAccountInfo(accountRes);
      try {
        ApiCallback loginCallback =
            new PalmPrevLoginCallback(this, this, null, AccountRes.class, this);
        RequestSender requestSender = new RequestSender(this);
        // The same cipher session is stored on the callback and passed to CommReq.generateReq, so
        // the request and the callback share it.
        loginCallback.session = AccountManager.Holder.INSTANCE.getCipherParams();
        HashMap<String, Object> params = new HashMap<>();
        params.put("sign", "sign");
        params.put("enableBase64Img", "1");
        requestSender.sendPost("/sdk/account/get-profile-crypt",
            CommReq.generateReq(this, loginCallback.session, params), loginCallback);
      } catch (Exception e) {
        // A failure to send is only logged, so the cached account info stays on screen.
        Log.d("com.palm.id.log", "getAccountFromNet e = " + e.getMessage());
      }
    } else {
      if (authRequest != null) {
        // With no cached account, the request id goes to PalmAuthActivity and the field is cleared
        // so that onStop does not cancel it.
        Intent intent = new Intent(this, PalmAuthActivity.class);
        intent.putExtra("auth_request", authRequest.getAuthRequestId());
        startActivity(intent);
        authRequest = null;
      }
      finish();
    }
    TextView tvTitle = findViewById(R.id.tvTitle);
    tvTitle.setText(BrandUtils.replaceBrandName(getString(R.string.xn_app_name)));
    findViewById(R.id.btnLoginNow).setOnClickListener(new LoginClickListener(this));
    findViewById(R.id.tvSwitchAcc).setOnClickListener(new SwitchAccountClickListener(this));
    findViewById(R.id.btnClose).setOnClickListener(new CloseClickListener(this));
  }

  @Override public Context getContext() {
    return this;
  }

  @Override public void onTokenRefreshed() {
    // Called after the presenter refreshes the token following a 40055 answer; it retries without
    // a loading dialog, and retried is already true.
    fetchAuth(false);
  }

  @Override public void onLoginExpired() {
    if (authRequest != null) {
      Intent intent = new Intent(this, LoginActivity.class);
      intent.putExtra("isFinish", true);
      intent.putExtra("source", authRequest.getAuthParam().getPkgName());
      intent.putExtra("auth_request", authRequest.getAuthRequestId());
      startActivity(intent);
      authRequest = null;
    }
    finish();
  }

  /**
   * The first call records the error on the request and clears it; later calls find null and only
   * finish.
   */
  @Override public void showError(int errorCode, String msg) {
    if (authRequest != null) {
      authRequest.setException(errorCode, msg);
      authRequest = null;
    }
    finish();
  }

  @Override public void onStop() {
    super.onStop();
    hideLoading();
    // Leaving the screen cancels any request that is still pending and closes the activity, so it
    // never waits in the background; paths that hand the request off clear the field first.
    if (authRequest != null) {
      authRequest.onCancel();
      authRequest = null;
    }
    finish();
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (authRequest != null) {
      // The saved id is what onCreate reads back when the intent has no id.
      outState.putString("auth_request", authRequest.getAuthRequestId());
    }
  }

  @Override public void onDestroy() {
    super.onDestroy();
    if (presenter != null) {
      presenter.view = null;
    }
  }

  /**
   * Shows the nickname, or the username when the nickname is empty. For the avatar, it first tries
   * a cached file under OriPicture/avatar named after the URL's last segment, then downloads the
   * image on a new thread; Glide loads the saved file or, if that fails, the URL.
   */
  public final void showAccountInfo(AccountRes account) {
    TextView tvNickName = findViewById(R.id.nickName);
    if (TextUtils.isEmpty(account.nickname)) {
      tvNickName.setText(account.username);
    } else {
      tvNickName.setText(account.nickname);
    }

    RoundImageView portrait = findViewById(R.id.portrait);

    if (BrandUtils.hasExternalPictures(this)) {
      Bitmap bitmap = null;
      if (!TextUtils.isEmpty(account.avatarUrl) && BrandUtils.hasExternalPictures(this)) {
        String shortpath =
            account.avatarUrl.substring(account.avatarUrl.lastIndexOf("/"));
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()
            + "/OriPicture/avatar/" + shortpath);
        try {
          // decodeFile gives null for a missing or unreadable file, which leads to the download
          // branch below.
          bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        } catch(Exception e) {
          e.printStackTrace();
        }
      }
      if (bitmap == null) {
        String path = account.avatarUrl;
        SaveCallback callback = new SaveCallback() {
          @Override public void onSaved(String fileAddress) {
            // A null address means nothing was saved, so Glide falls back to loading the remote
            // URL.
            if (fileAddress == null) {
              fileAddress = account.avatarUrl;
            }
            Glide.with(getApplicationContext())
                .load(fileAddress)
                .apply(buildAvatarOptions())
                .into(portrait);
          }
        };
        // An empty URL, or one without a slash, skips the download and loads the URL through the
        // callback directly.
        if (!TextUtils.isEmpty(path)
            && account.avatarUrl.lastIndexOf("/") != -1
            && BrandUtils.hasExternalPictures(this)) {
          String shortpath =
              account.avatarUrl.substring(account.avatarUrl.lastIndexOf("/"));
          File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()
              + "/OriPicture/avatar");
          // Creates the avatar directory so that BitmapSaveTask has a place to write the file.
          if (!file.exists()) {
            file.mkdirs();
          }
          path = file.getPath() + "/" + shortpath;
        } else {
          callback.onSaved(null);
          return;
        }
        Thread saveAvatarThread =
            new Thread(new BitmapSaveTask(null, account.avatarUrl, path, callback));
        saveAvatarThread.start();
      } else {
        portrait.setImageBitmap(bitmap);
      }
    } else {
      // Without external picture storage, Glide loads the URL directly and no file is cached.
      Glide.with(getApplicationContext())
          .load(account.avatarUrl)
          .apply(buildAvatarOptions())
          .into(portrait);
    }
  }

  public final RequestOptions buildAvatarOptions() {
    // The same default portrait is used while loading, for a null URL and on error.
    return new RequestOptions()
        .placeholder(R.drawable.xn_palm_portrait_default)
        .fallback(R.drawable.xn_palm_portrait_default)
        .error(R.drawable.xn_palm_portrait_default);
  }

  // Wi-Fi, cellular, VPN or ethernet counts as connected.
  private static boolean isNetworkAvailable(Context context) {
    // A missing manager or any exception counts as offline; below API 23, the older
    // NetworkInfo.isConnected check decides.
    ConnectivityManager manager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (manager == null) {
      return false;
    }
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        Network network = manager.getActiveNetwork();
        if (network == null) {
          return false;
        }
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
        if (capabilities == null) {
          return false;
        }
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
      }
      NetworkInfo info = manager.getActiveNetworkInfo();
      return info != null && info.isConnected();
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Asks the server for an authorization code or scope list. It sends headers for the stored
   * bearer token, language and app identity, and query data from authParam with the
   * authorization_code grant type and the code response type; the JSON reply decides how the
   * request ends.
   */
  public final void fetchAuth(boolean showLoading) {
    if (!isNetworkAvailable(getApplicationContext())) {
      showError(40103, "network unavailable");
      return;
    }
    PalmAuthParam authParam = authRequest.getAuthParam();
    final HashMap<String, String> reqHeaders = new HashMap<>();
    AccountManager accountManager = AccountManager.Holder.INSTANCE;
    accountManager.ensureStore(this);
    Config config = accountManager.loadConfig();
    // Without a stored config, the header is still sent, as "Bearer " followed by an empty token.
    reqHeaders.put("Authorization", "Bearer " + (config != null ? config.token : ""));
    Resources res = getResources();
    reqHeaders.put("Language", res != null ? res.getString(R.string.xn_language) : "");
    reqHeaders.put("Client-ID", authParam.getAppid());
    reqHeaders.put("AppSign", authParam.getAppSign());
    reqHeaders.put("AppPackage", authParam.getPkgName());

    Map<String, Object> req = authParam.toMap();
    req.put("grant_type", "authorization_code");
    req.put("response_type", "code");
    if (showLoading) {
      showLoading(getString(R.string.xn_loading_login));
    }
    presenter.getWithParams(reqHeaders, req, new Callback() {
      @Override public void onFailure(@NonNull Call call, @NonNull IOException e) {
        Log.d("com.palm.id.log", Log.getStackTraceString(e));
        // A transport failure settles the request with code 40104 and records the scope analytics
        // event as a failure.
        showError(40104, e.getMessage());
        Bundle bundle = new Bundle();
        bundle.putString("appid", authParam.getAppid());
        bundle.putString("version", "2.0.0.16");
        bundle.putString("ti_s_result", "failure");
        bundle.putInt("errcode", 40104);
        new AthenaCust("sdk_auth_scope_result", 7710).trackCommon(bundle, null).submit();
      }

      @Override public void onResponse(@NonNull Call call, @NonNull Response response)
          throws IOException {
        try {
          int code = response.code();
          // The body can be read only once, so it is kept in a string for the logging and parsing
          // below.
          String body = response.body().string();
          Log.d("com.palm.id.log", "onResponse code = " + code);
          if(code != 200 ) {
            Log.d("com.palm.id.log", "onResponse body = " + body);
          }
          JSONObject res = new JSONObject(body);
          int errorCode = res.optInt("errorCode", 0);
          // An errorCode field takes precedence and uses error_description; otherwise a numeric
          // code field uses message. For example, a first {"code":40055} sets retried and
          // refreshes the token, and a second one reaches showError; in both cases the failure
          // event is submitted.
          if (errorCode > 0 || res.optInt("code") > 0) {
            if (errorCode > 0) {
              showError(errorCode, res.optString("error_description"));
            } else {
              errorCode = res.optInt("code");
              if(errorCode == 40055 && !retried) {
                retried = true;
                presenter.refreshToken(PalmPrevActivity.this);
              } else {
                showError(errorCode, res.optString("message"));
              }
            }
            Bundle bundle = new Bundle();
            bundle.putString("appid", authParam.getAppid());
            bundle.putString("version", "2.0.0.16");
            bundle.putString("ti_s_result", "failure");
            bundle.putInt("errcode", errorCode);
            new AthenaCust("sdk_auth_scope_result", 7710).trackCommon(bundle, null).submit();
            return;
          }
          // A missing state throws and ends in the catch below with 40104, and a state that
          // differs from the caller's state is rejected.
          String state = res.getString("state");
          if (!TextUtils.equals(state, authParam.getState())) {
            showError(40104, "state data error");
            return;
          }
          boolean hasCode = res.has("code");
          if (hasCode) {
            // When the caller wants a token, the code is exchanged through requestToken; otherwise
            // the code and open_id are returned directly, together with the cached user info.
            if(authParam.isReqToken()) {
              requestToken(PalmPrevActivity.this, res.getString("code"),
                  authParam);
            } else {
              AccountRes accountRes =
                  AccountManager.Holder.INSTANCE.loadAccount(PalmPrevActivity.this);
              JSONObject tokenInfo;
              Bundle result = new Bundle();
              try {
                if(accountRes != null) {
                  JSONObject userInfo = new JSONObject()
                      .put("nickName", accountRes.nickname)
                      .put("userName", accountRes.username)
                      .put("avatarUrl", accountRes.avatarUrl);
                  result.putString("user_info", userInfo.toString());
                  // linked_id holds the hash code of xuanniaoId as a decimal string, not the id
                  // itself.
                  result.putString("linked_id", String.valueOf(accountRes.xuanniaoId.hashCode()));
                  result.putString("linked_pkg", getPackageName());
                  result.putString("linked_bd", BrandUtils.getBrandIdName());
                }
                tokenInfo = new JSONObject()
                    .put("auth_code", res.getString("code"))
                    .put("open_id", res.optString("open_id"));
                result.putString("token_info", tokenInfo.toString());
              } catch (Exception e) {
                // If building the JSON fails, the bundle is still delivered with whatever fields
                // were already added.
                Log.d("com.palm.id.log", Log.getStackTraceString(e));
              }
              Bundle bundle = new Bundle();
              bundle.putString("appid", authParam.getAppid());
              bundle.putString("version", "2.0.0.16");
              bundle.putString("ti_s_result", "success");
              new AthenaCust("sdk_auth_result", 7710).trackCommon(bundle, null).submit();
              if (authRequest != null) {
                authRequest.setResult(result);
                authRequest = null;
              }
              finish();
            }
            return;
          }
          // The whole response JSON is passed on as the scopes extra; a reply with neither code
          // nor scopes leaves the request pending until onStop cancels it.
          if (res.has("scopes")) {
            Bundle bundle = new Bundle();
            bundle.putString("appid", authParam.getAppid());
            bundle.putString("version", "2.0.0.16");
            bundle.putString("ti_s_result", "success");
            new AthenaCust("sdk_auth_scope_result", 7710).trackCommon(bundle, null).submit();
            if (authRequest != null) {
              Intent intent = new Intent(PalmPrevActivity.this, PalmAuthActivity2.class);
              intent.putExtra("scopes", res.toString());
              intent.putExtra("auth_request", authRequest.getAuthRequestId());
              startActivity(intent);
              authRequest = null;
            }
            finish();
          }
        } catch (Exception e) {
          // Any parsing or handling error settles the request with code 40104.
          Log.d("com.palm.id.log", Log.getStackTraceString(e));
          showError(40104, e.getMessage());
        }
      }
    });
  }

  public static int avatarLoadCount;
}
