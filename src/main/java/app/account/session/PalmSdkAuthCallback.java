/*
 * Turns a token response into the result delivered through a PalmAuthRequest that this callback
 * holds directly, not through an activity. onResult loads the stored account, packs user and token
 * fields as JSON strings into a Bundle, submits a tracking event and calls setResult. Server
 * errors and failures inside onResult call setException on the same request instead. onRetry
 * starts the token request again through AuthManager with the saved scope and code.
 */
package app.account.session;

import app.auth.request.ApiCallback;
import app.account.store.AccountManager;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.transsion.athenacust.AthenaCust;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.xuanniao.account.auth.data.AuthTokenRes;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.AccountRes;

import org.json.JSONObject;

public class PalmSdkAuthCallback extends ApiCallback {
	public final AuthManager authManager;
	public final PalmAuthRequest authRequest;
	public final Context context;
	public final String authCode;
	public final String scope;

	/**
	 * The first context goes to ApiCallback, while activity is the one kept in the context field
	 * and used both for loading the account and for retries.
	 */
	public PalmSdkAuthCallback(
			AuthManager authManager,
			Context context, Class clazz,
			Context activity,
			PalmAuthRequest authRequest,
			String scope, String authCode) {
		super(context, clazz);
		this.authManager = authManager;
		this.context = activity;
		this.authRequest = authRequest;
		this.scope = scope;
		this.authCode = authCode;
	}

	@Override
	public void onRetry() {
		AuthManager.requestToken(authManager, context, scope, authCode);
	}

	@Override
	public void showError(BaseData data, String tag) {
		// The server's code and message go to the request unchanged, then a failure event carrying
		// that code is submitted.
		authRequest.setException(data.code, data.message);

		Bundle trackBundle = new Bundle();
		trackBundle.putString("appid", authRequest.getAuthParam().getAppid());
		trackBundle.putString("version", "2.0.0.16");
		trackBundle.putString("ti_s_result", "failure");
		trackBundle.putInt("errcode", data.code);
		new AthenaCust("sdk_auth_result", 7710).trackCommon(trackBundle, null).submit();
	}

	@Override
	public void onResult(int code, Object data, String tag) {

		// The cast sits outside the try blocks; a null response only fails inside the inner try,
		// where it is logged and token_info is left out of the bundle.
		AuthTokenRes authTokenRes = (AuthTokenRes) data;
		try {
			AccountManager accountManager = AccountManager.Holder.INSTANCE;
			AccountRes accountRes = accountManager.loadAccount(context);
			Bundle bundle = new Bundle();
			// a failure while filling the result is only logged
			try {
				if (accountRes != null) {
					JSONObject userObj = new JSONObject();
					userObj.put("nickName", accountRes.nickname);
					userObj.put("userName", accountRes.username);
					userObj.put("avatarUrl", accountRes.avatarUrl);
					bundle.putString("user_info", userObj.toString());
					// linked_id is the decimal text of the id string's hashCode, e.g. "ab" gives
					// 97*31+98 = 3105, so it can also be negative; a null id throws here, and the
					// rest of the bundle, token_info included, is skipped.
					String linkId = String.valueOf(accountRes.xuanniaoId.hashCode());
					bundle.putString("linked_id", linkId);
				}
				JSONObject tokenObj = new JSONObject();
				tokenObj.put("access_token", authTokenRes.accessToken);
				tokenObj.put("refresh_token", authTokenRes.refreshToken);
				tokenObj.put("expires_in", authTokenRes.expiresIn);
				tokenObj.put("open_id", authTokenRes.openId);
				bundle.putString("token_info", tokenObj.toString());
			} catch (Exception e) {
				Log.d("com.palm.id.log", Log.getStackTraceString(e));
			}
			Bundle trackBundle = new Bundle();
			trackBundle.putString("appid", authRequest.getAuthParam().getAppid());
			trackBundle.putString("version", "2.0.0.16");
			trackBundle.putString("ti_s_result", "success");
			new AthenaCust("sdk_auth_result", 7710).trackCommon(trackBundle, null).submit();
			authRequest.setResult(bundle);
		} catch (Exception e) {
			// Any failure while loading the account, tracking or calling setResult ends here with
			// the fixed code 40104 and the exception's message.
			authRequest.setException(40104, e.getMessage());

			Bundle trackBundle = new Bundle();
			trackBundle.putString("appid", authRequest.getAuthParam().getAppid());
			trackBundle.putString("version", "2.0.0.16");
			trackBundle.putString("ti_s_result", "failure");
			trackBundle.putInt("errcode", 40104);
			new AthenaCust("sdk_auth_result", 7710).trackCommon(trackBundle, null).submit();
		}
	}
}
