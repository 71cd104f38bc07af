/*
 * Sends the account flow's network requests: an authorize GET with query and headers on its own
 * OkHttp client, an encrypted token POST, and a refresh-token POST whose outcome goes to the
 * attached LoginView. Responses arrive on background callbacks, so each view call is guarded by
 * isViewAttached. refreshToken also stores new tokens and the refresh time, or marks the login as
 * timed out and logs out when a 400 response carries the code 400006.
 */
package app.auth.view;

import app.account.sdk.core.bootstrap.ActionConstants;
import app.account.sdk.core.bootstrap.AppBootstrap;
import app.prefs.AccountPrefs;
import app.auth.request.ApiCallback;
import app.auth.request.HttpClient;
import app.auth.request.RequestSender;
import app.account.store.AccountManager;
import app.account.store.CipherParams;
import account.util.AccountUtils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.transsion.gslb.GslbSdk;
import com.transsion.xuanniao.account.auth.data.AuthTokenReq;
import com.transsion.xuanniao.account.auth.data.AuthTokenRes;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.model.data.CommReq;
import com.transsion.xuanniao.account.model.data.Config;
import com.transsion.xuanniao.account.model.data.LoginRes;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LoginPresenter extends BasePresenter<LoginView> {
	/**
	 * One client per presenter, with 40-second connect and read timeouts, used only by
	 * getWithParams.
	 */
	public final OkHttpClient httpClient;

	public LoginPresenter() {
		OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
		httpBuilder
				.connectTimeout(40, TimeUnit.SECONDS)
				.readTimeout(40, TimeUnit.SECONDS);
		httpClient = httpBuilder.build();
	}

	public void getWithParams(
			Map<String, String> headerParams,
			Map<String, Object> params,
			Callback callback) {
		String url = AccountUtils.buildAccountUrl("/oauth/authorize");

		// The authorize URL goes through GslbSdk.getDomain before the query is added.
		String link = GslbSdk.getDomain(url, true);

		// An empty map leaves the URL without a "?".
		if (params.size() > 0) {
			StringBuilder sbLink = new StringBuilder(link).append("?");
			StringBuilder sbParams = new StringBuilder();
			try {
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					if (sbParams.length() > 0) {
						sbParams.append("&");
					}
					// Keys and values are URL-encoded as UTF-8, so {"scope": "a b"} becomes
					// "scope=a+b"; a null value throws, the catch logs it, and the link keeps only
					// the pairs added before it.
					sbParams.append(String.format("%s=%s", URLEncoder.encode(entry.getKey(), "UTF-8"),
							URLEncoder.encode(entry.getValue().toString(), "UTF-8")));
				}
			} catch (Exception e) {
				Log.d("com.palm.id.log", Log.getStackTraceString(e));
			}
			sbLink.append(sbParams.toString());
			link = sbLink.toString();
		}
		Log.d("com.palm.id.log", "url = " + link);
		Request.Builder builder =
				new Request.Builder()
						.url(link)
						.get();
		if (headerParams.size() > 0) {
			for (Map.Entry<String, String> entry : headerParams.entrySet()) {
				// Headers with an empty or null name or value are skipped.
				if (TextUtils.isEmpty(entry.getKey()) || TextUtils.isEmpty(entry.getValue())) {
					continue;
				}
				builder.addHeader(entry.getKey(), entry.getValue());
			}
		}
		// enqueue runs the call asynchronously, and OkHttp invokes the callback on its own thread,
		// not the caller's.
		httpClient.newCall(builder.build())
				.enqueue(callback);
	}

	public void requestAuthToken(
			Context context,
			Map<String, Object> params,
			ApiCallback<AuthTokenRes> callback) throws Exception {
		AuthTokenReq authTokenReq = new AuthTokenReq();
		// Each field is cast from the map, so a non-String value throws ClassCastException out of
		// this method, while a missing key just sets null.
		authTokenReq.setClientId((String) params.get("client_id"));
		authTokenReq.setRedirectUri((String) params.get("redirect_uri"));
		authTokenReq.setScope((String) params.get("scope"));
		authTokenReq.setCode((String) params.get("code"));
		authTokenReq.setGrantType((String) params.get("grant_type"));

		AccountManager accountManager = AccountManager.Holder.INSTANCE;

		CipherParams cipherParams = accountManager.getCipherParams();
		// The callback is given the same CipherParams that encrypt the body, before the post
		// starts.
		callback.session = cipherParams;

		Object body = CommReq.generateReq(context, cipherParams, authTokenReq);
		new HttpClient().postAsync(context,
				AccountUtils.buildAccountUrl("/client/token-crypt"), body, callback);
	}

	public void refreshToken(final Context context) {
		final Map<String, Object> params = new HashMap<>();
		AccountManager accountManager = AccountManager.Holder.INSTANCE;
		// ensureStore runs before loadConfig; with no config the refresh token is sent as an empty
		// string.
		accountManager.ensureStore(context);
		Config config = accountManager.loadConfig();
		params.put("refreshToken", config != null ? config.refreshToken : "");

		RequestSender requestSender =
				new RequestSender(context);
		// onResponse is overridden to handle the status codes here, so onResult below stays empty.
		requestSender.sendPost("/sdk/login/refresh-token", params, new ApiCallback<LoginRes.SdkToken>(context, LoginRes.SdkToken.class) {
			@Override
			public void onRetry() {

			}

			@Override
			public void onResponse(@NonNull Call call, @NonNull Response response) {
				try {
					Log.d("com.palm.id.log", "refreshToken code = " + response.code());
					if (response.isSuccessful()) {
						// success
						String json = response.body().string();
						LoginRes.SdkToken token = new Gson().fromJson(json, LoginRes.SdkToken.class);
						AccountManager.Holder.INSTANCE.saveToken(context, token.accessToken, token.refreshToken);

						AccountPrefs pref = AccountPrefs.getInstance(context);
						// The refresh time is saved in milliseconds and flushed before the view is
						// told.
						pref.setRefreshTime(System.currentTimeMillis());
						pref.flush();

						if (isViewAttached()) {
							view.onTokenRefreshed();
						}
					} else {
						if (response.code() == 400) {
							// ERROR_PARAM
							String json = response.body().string();
							Log.d("com.palm.id.log", " refreshToken -----> ERROR_PARAM" + json);
							BaseData data = new Gson().fromJson(json, BaseData.class);
							Log.d("com.palm.id.log", " refreshToken -----> data.code " + data.code);
							// Among 400 responses only this code ends the login: the timeout flag
							// and time are saved, the user is logged out and a broadcast is sent,
							// all before the view hears of it.
							if (data.code == 400006) {
								AccountPrefs pref = AccountPrefs.getInstance(context);
								pref.setLoginTimeOut(true);
								pref.setLoginTimeOutMillis(System.currentTimeMillis());
								pref.flush();

								AccountUtils.logout(context);
								AppBootstrap.sendBroadcast(context, ActionConstants.getAction(), null);

								if (isViewAttached()) {
									view.onLoginExpired();
								}
							} else {
								// error
								if (isViewAttached()) {
									view.showError(40104, "palmid refreshToken error");
								}
							}
						} else {
							// Other statuses never read the body, so the response is closed here
							// explicitly.
							response.close();
							if (isViewAttached()) {
								view.showError(40104, "palmid refreshToken error");
							}
						}
					}
				} catch (Exception e) {
					Log.d("com.palm.id.log", Log.getStackTraceString(e));

					if (isViewAttached()) {
						view.showError(40104, "palmid refreshToken error");
					}
				}
			}

			@Override
			public void onFailure(@NonNull Call call, @NonNull IOException e) {
				// Network failures report the exception's message under 40104; the inner catch
				// stops an exception from the view call from escaping this callback.
				try {
					Log.d("com.palm.id.log", Log.getStackTraceString(e));

					if (isViewAttached()) {
						view.showError(40104, e.getMessage());
					}
				} catch (Exception e1) {
					Log.d("com.palm.id.log", Log.getStackTraceString(e1));
				}
			}

			@Override
			public void onResult(int code, LoginRes.SdkToken data, String tag) {
			}
		});
	}
}
