package com.transsion.xuanniao.account.model.data;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;

import app.account.store.CipherParams;
import account.util.AccountUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CommReq {
    public static final String SERVER_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC591VlH9xM+TZYuWM4WZnxKYryc6xrGWco+jDFRfMNyLmET3bcEPnaCkZNcuVxjFvofiXfN4yNXFFY7iSysLzZ5GdnvAwYne8ONRxJuX2ixvMYduBhaPj2AAfEHZ6H3yo2kV6q8CX3CGzmLkz8pDPia9wmafjXSxObaPFgOEF0GwIDAQAB";
    public String secretKey;
    public String iv;
    public String data;

    public static Object generateReq(Context context, CipherParams params, Object payload) throws Exception {
        CommReq req = new CommReq();
        req.secretKey = AccountUtils.rsaEncrypt(Base64.encodeToString(params.key, Base64.NO_WRAP), SERVER_KEY);
        req.iv = AccountUtils.rsaEncrypt(Base64.encodeToString(params.iv, Base64.NO_WRAP), SERVER_KEY);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(params.key, "AES"), new IvParameterSpec(params.iv));
        req.data = Base64.encodeToString(cipher.doFinal(new Gson().toJson(payload).getBytes("UTF-8")), Base64.NO_WRAP);
        return req;
    }
}
