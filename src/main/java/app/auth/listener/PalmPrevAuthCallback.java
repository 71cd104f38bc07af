/*
 * Handles the token response for PalmPrevActivity, delivering user, link and token fields to the
 * activity's authRequest and then finishing the activity. Unlike the other activity callbacks it
 * reads the appid from its own PalmAuthParam and answers the request at most once, clearing the
 * activity's reference afterwards. Errors and failures are shown by the activity and tracked;
 * onRetry repeats the token request with the saved state and parameters.
 */
package app.auth.listener;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import app.auth.request.ApiCallback;
import app.account.store.AccountManager;
import app.account.ui.BrandUtils;

import com.transsion.athenacust.AthenaCust;
import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.xuanniao.account.auth.data.AuthTokenRes;
import com.transsion.xuanniao.account.auth.view.PalmPrevActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.AccountRes;

import org.json.JSONObject;

public class PalmPrevAuthCallback extends ApiCallback {
	public final PalmPrevActivity activity;
	/**
	 * Kept separately so tracking can read the appid without going through activity.authRequest,
	 * which onResult may set to null.
	 */
	public final PalmAuthParam authParam;
	public final String state;

	public PalmPrevAuthCallback(
			PalmPrevActivity activity,
			Context context, Class clazz,
			PalmAuthParam authParam,
			String state) {
		super(context, clazz);
		this.activity = activity;
		this.authParam = authParam;
		this.state = state;
	}

	@Override
	public void onRetry() {
		PalmPrevActivity.requestToken(activity, state, authParam);
	}

	@Override
	public void showError(BaseData data, String tag) {
		// The activity shows the server's code and message; the failure event reuses that code.
		activity.showError(data.code, data.message);
		Bundle trackBundle = new Bundle();
		trackBundle.putString("appid", authParam.getAppid());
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

			// With no stored account the bundle holds token_info only; user_info and the linked_
			// keys are skipped.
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

					// The id string's hashCode as decimal text, e.g. "ab" gives "3105"; a null id
					// throws inside the inner try, so the remaining fields are skipped and only
					// logged.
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
			trackBundle.putString("appid", authParam.getAppid());
			trackBundle.putString("version", "2.0.0.16");
			trackBundle.putString("ti_s_result", "success");
			new AthenaCust("sdk_auth_result", 7710).trackCommon(trackBundle, null).submit();

			final PalmAuthRequest authRequest = activity.authRequest;
			// The request is answered once: after setResult the activity's reference is nulled, so
			// a later result finds null, skips setResult and only finishes the activity.
			if (authRequest != null) {
				authRequest.setResult(bundle);

				// clear reference
				activity.authRequest = null;
			}

			activity.finish();
		} catch (Exception e) {

			// Any failure reaching here is reported with code 40104 and tracked with the appid
			// from authParam, which stays available after authRequest is cleared.
			activity.showError(40104, e.getMessage());

			Bundle trackBundle = new Bundle();
			trackBundle.putString("appid", authParam.getAppid());
			trackBundle.putString("version", "2.0.0.16");
			trackBundle.putString("ti_s_result", "failure");
			trackBundle.putInt("errcode", 40104);
			new AthenaCust("sdk_auth_result", 7710).trackCommon(trackBundle, null).submit();
		}
	}
}
