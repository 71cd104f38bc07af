/*
 * Wraps profile calls to the account API. Reading, updating and binding each encrypt their body
 * through CommReq.generateReq with the AccountManager instance's cipher parameters, and set those
 * parameters as the callback's session before posting. generateAvatarUrl alone posts a plain map
 * and leaves the session untouched.
 */
package app.account.api;

import android.content.Context;

import app.account.store.AccountManager;
import app.account.store.CipherParams;
import app.auth.request.ApiCallback;
import app.auth.request.RequestSender;

import com.transsion.xuanniao.account.model.data.CommReq;

import java.util.HashMap;
import java.util.Map;

public class ProfileRequest {
    public <T> void getProfile(Context context, ApiCallback<T> callback) throws Exception {
        AccountManager accountManager = AccountManager.Holder.INSTANCE;
        CipherParams cipherParams = accountManager.getCipherParams();
        // Set before sending, as in each encrypted call here, so the callback holds the parameters
        // used for this body.
        callback.session = cipherParams;
        Map<String, Object> reqDetail = new HashMap<>();
        reqDetail.put("sign", "sign");
        // Both values are strings: sign carries the literal text sign, and enableBase64Img is sent
        // as 1.
        reqDetail.put("enableBase64Img", "1");

        RequestSender requestSender = new RequestSender(context);
        requestSender.sendPost("/sdk/account/get-profile-crypt",
                CommReq.generateReq(context, cipherParams, reqDetail), callback);
    }

    public <T> void generateAvatarUrl(Context context, String extension, Long byteCount, ApiCallback<T> callback) {
        Map<String, Object> reqDetail = new HashMap<>();
        reqDetail.put("extension", extension);
        // Values are put into the map as given, including a null extension or byteCount.
        reqDetail.put("byteCount", byteCount);

        RequestSender requestSender = new RequestSender(context);
        requestSender.sendPost("/sdk/account/generate-avatar-url",
                reqDetail, callback);
    }

    /**
     * obj is encrypted as given, with no fields added here.
     */
    public <T> void updateProfile(Context context, Object obj, ApiCallback<T> callback) throws Exception {
        AccountManager accountManager = AccountManager.Holder.INSTANCE;
        CipherParams cipherParams = accountManager.getCipherParams();
        callback.session = cipherParams;
        RequestSender requestSender = new RequestSender(context);
        requestSender.sendPost("/sdk/account/update-profile-crypt", CommReq.generateReq(context,
                cipherParams, obj), callback);
    }

    public <T> void bindEmailEncrypt(Context context, Object req, ApiCallback<T> callback) throws Exception {
        CipherParams cipherParams = AccountManager.Holder.INSTANCE.getCipherParams();
        callback.session = cipherParams;
        new RequestSender(context).sendPost("/sdk/account/bind-phone-email-crypt", CommReq.generateReq(context, cipherParams, req), callback);
    }
}
