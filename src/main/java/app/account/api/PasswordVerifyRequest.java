/*
 * Posts an encrypted password check: the password and a verifyId go into a map, which
 * CommReq.generateReq encrypts with the cipher parameters from the AccountManager instance.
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

public class PasswordVerifyRequest {
    public <T> void verifyPassword(Context context, String password, ApiCallback<T> callback) throws Exception {
        Map<String, Object> reqDetail = new HashMap<>();
        reqDetail.put("password", password);
        // The current time in milliseconds is the verifyId; it is also stored on the cipher
        // parameters set as the callback's session, so the request body and the session carry the
        // same value.
        String verifyId = String.valueOf(System.currentTimeMillis());
        reqDetail.put("verifyId", verifyId);
        AccountManager accountManager = AccountManager.Holder.INSTANCE;
        CipherParams cipherParams = accountManager.getCipherParams();
        cipherParams.verifyId = verifyId;
        callback.session = cipherParams;
        Object obj = CommReq.generateReq(context, cipherParams, reqDetail);
        RequestSender requestSender = new RequestSender(context);
        requestSender.sendPost("/sdk/password/verify-crypt", obj, callback);
    }
}
