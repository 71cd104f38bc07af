/*
 * Handles the token response for PalmAuthActivity in the same way as the other activity callbacks.
 * A successful response becomes a Bundle with user info, linked id, package, brand and token JSON,
 * which is set on the activity's authRequest before the activity finishes. Server errors and
 * failures are routed to the activity's showError and tracked with their code. onRetry resends the
 * token request with the stored token string.
 */
package app.auth.listener;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import app.auth.request.ApiCallback;
import app.account.store.AccountManager;
import app.account.ui.BrandUtils;

import com.transsion.athenacust.AthenaCust;
import com.transsion.xuanniao.account.auth.data.AuthTokenRes;
import com.transsion.xuanniao.account.auth.view.PalmAuthActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.AccountRes;

import org.json.JSONObject;

public class PalmAuthCallback extends ApiCallback {
	public final PalmAuthActivity activity;
	public final String token;

	public PalmAuthCallback(
			PalmAuthActivity activity,
			Context context, Class clazz,
			String token) {
		super(context, clazz);
		this.activity = activity;
		this.token = token;
	}

	@Override
	public void onRetry() {
		PalmAuthActivity.requestToken(activity, token);
	}

	@Override
	public void showError(BaseData data, String tag) {
		// The activity handles display of the server's code and message; the tracking event
		// records the same code.
		activity.showError(data.code, data.message);

		Bundle trackBundle = new Bundle();
		trackBundle.putString("appid", activity.authRequest.getAuthParam().getAppid());
		trackBundle.putString("version", "2.0.0.16");
		trackBundle.putString("ti_s_result", "failure");
		trackBundle.putInt("errcode", data.code);
		new AthenaCust("sdk_auth_result", 7710).trackCommon(trackBundle, null).submit();
	}

	@Override
	public void onResult(int code, Object data, String tag) {

		AuthTokenRes authTokenRes = (AuthTokenRes) data;
		try {
			AccountManager accountManager = AccountManager.Holder.INSTANCE;

			// The account is read through the activity as context; when none is stored, only
			// token_info ends up in the bundle.
			AccountRes accountRes = accountManager.loadAccount(activity);

			Bundle bundle = new Bundle();
			// a failure while filling the result is only logged
			try {
				if (accountRes != null) {
					JSONObject userObj = new JSONObject();
					userObj.put("nickName", accountRes.nickname);
					userObj.put("userName", accountRes.username);
					userObj.put("avatarUrl", accountRes.avatarUrl);
					bundle.putString("user_info", userObj.toString());

					// Same derivation as elsewhere: the id string's hashCode as decimal text, e.g.
					// "ab" becomes "3105"; a null id throws, is logged, and leaves token_info out.
					String linkId = String.valueOf(accountRes.xuanniaoId.hashCode());
					bundle.putString("linked_id", linkId);

					bundle.putString("linked_pkg", activity.getPackageName());
					bundle.putString("linked_bd", BrandUtils.getBrandIdName());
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
			trackBundle.putString("appid", activity.authRequest.getAuthParam().getAppid());
			trackBundle.putString("version", "2.0.0.16");
			trackBundle.putString("ti_s_result", "success");
			new AthenaCust("sdk_auth_result", 7710).trackCommon(trackBundle, null).submit();

			// The result is set before finish, so the activity closes with it already delivered;
			// any exception up to here reports code 40104 through the activity.
			activity.authRequest.setResult(bundle);

			activity.finish();
		} catch (Exception e) {

			activity.showError(40104, e.getMessage());

			Bundle trackBundle = new Bundle();
			trackBundle.putString("appid", activity.authRequest.getAuthParam().getAppid());
			trackBundle.putString("version", "2.0.0.16");
			trackBundle.putString("ti_s_result", "failure");
			trackBundle.putInt("errcode", 40104);
			new AthenaCust("sdk_auth_result", 7710).trackCommon(trackBundle, null).submit();
		}
	}
}
