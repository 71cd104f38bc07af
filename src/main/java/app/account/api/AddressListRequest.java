/*
 * Sends an encrypted POST for the account's address list: it takes the cipher parameters from the
 * AccountManager instance, stores them on the callback as its session, and posts a map holding
 * only a sign field after CommReq.generateReq wraps it with those parameters.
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

public class AddressListRequest {
    public <T> void getAddressList(Context context, ApiCallback<T> callback) throws Exception {
        AccountManager accountManager = AccountManager.Holder.INSTANCE;
        CipherParams cipherParams = accountManager.getCipherParams();
        // Set before sending, so the callback holds the same parameters that built the request
        // body.
        callback.session = cipherParams;
        Map<String, Object> reqDetail = new HashMap<>();
        reqDetail.put("sign", "sign");
        RequestSender requestSender = new RequestSender(context);
        requestSender.sendPost("/app/address/list-crypt", CommReq.generateReq(context, cipherParams, reqDetail), callback);
    }
}
