/*
 * Builds verification-code requests that all carry the scene code given at construction and the
 * appId from AppConfig as client id. Acquiring a code or a captcha posts a plain body; verifying a
 * code is encrypted with the AccountManager instance's cipher parameters, which are also set as
 * the callback's session.
 */
package app.account.api;

import android.content.Context;

import app.account.store.AccountManager;
import app.account.store.CipherParams;
import app.auth.request.ApiCallback;
import app.auth.request.RequestSender;
import app.account.session.AppConfig;

import com.transsion.xuanniao.account.model.data.AcquireCodeReq;
import com.transsion.xuanniao.account.model.data.CommReq;
import com.transsion.xuanniao.account.model.data.VerifyCodeReq;

import java.util.HashMap;
import java.util.Map;

public class VerificationCodeRequest {
    /**
     * Copied into every request this object sends, overwriting any scene code already set on a
     * passed request object.
     */
    public String sceneCode;

    public VerificationCodeRequest(String sceneCode) {
        this.sceneCode = sceneCode;
    }

    public <T> void acquireCode(Context context, AcquireCodeReq acquireCodeReq, ApiCallback<T> callback) {
        acquireCodeReq.setSceneCode(sceneCode);
        acquireCodeReq.setClientId(AppConfig.INSTANCE.appId);
        RequestSender requestSender = new RequestSender(context);
        requestSender.sendPost("/sdk/verification/acquire-code", acquireCodeReq, callback);
    }

    public <T> void verifyCode(Context context, VerifyCodeReq verifyCodeReq, ApiCallback<T> callback) throws Exception {
        verifyCodeReq.setSceneCode(sceneCode);
        verifyCodeReq.setClientId(AppConfig.INSTANCE.appId);
        // The current time in milliseconds becomes the verifyId and is copied onto the cipher
        // parameters before encryption, so the body and the callback's session hold the same
        // value.
        verifyCodeReq.setVerifyId(String.valueOf(System.currentTimeMillis()));
        AccountManager accountManager = AccountManager.Holder.INSTANCE;
        CipherParams cipherParams = accountManager.getCipherParams();
        cipherParams.verifyId = verifyCodeReq.getVerifyId();
        callback.session = cipherParams;
        Object obj = CommReq.generateReq(context, cipherParams, verifyCodeReq);
        RequestSender requestSender = new RequestSender(context);
        requestSender.sendPost("/sdk/verification/verify-code-crypt", obj, callback);
    }

    /**
     * Sends the same scene code and client id, but as a map rather than a request object.
     */
    public <T> void acquireCaptcha(Context context, ApiCallback<T> callback) {
        Map<String, Object> reqDetail = new HashMap<>();
        reqDetail.put("sceneCode", sceneCode);
        reqDetail.put("clientId", AppConfig.INSTANCE.appId);
        RequestSender requestSender = new RequestSender(context);
        requestSender.sendPost("/sdk/verification/acquire-captcha", reqDetail, callback);
    }
}
