/*
 * Holds a signed, encrypted server response. checkSign verifies the signature over the decoded
 * payload, dataJson decrypts that payload into a JSON string with a caller-supplied AES key and
 * IV, and isSafe compares a verifyId parsed from that JSON with the expected one. The natural
 * order is checkSign, then dataJson, then isSafe on its output.
 */
package com.transsion.xuanniao.account.model.data;

import app.account.store.CipherParams;
import account.util.AccountUtils;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptRes implements Serializable {
    public String responseData;
    public String responseSign;

    /**
     * Returns false for an empty field or any thrown exception; otherwise the result comes from
     * AccountUtils.verifySignature over the SHA-256 digest of the Base64-decoded responseData.
     */
    public boolean checkSign() {
        if (TextUtils.isEmpty(this.responseData) || TextUtils.isEmpty(this.responseSign)) {
            return false;
        }
        try {
            byte[] data = AccountUtils.base64Decode(this.responseData);
            byte[] digest = null;
            try {
                MessageDigest instance = MessageDigest.getInstance("SHA-256");
                instance.update(data);
                digest = instance.digest();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            // The SHA-256 digest of the response data is checked against the signature with the server's public key
            return AccountUtils.verifySignature(digest, this.responseSign,
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC591VlH9xM+TZYuWM4WZnxKYryc6xrGWco+jDFRfMNyLmET3bcEPnaCkZNcuVxjFvofiXfN4yNXFFY7iSysLzZ5GdnvAwYne8ONRxJuX2ixvMYduBhaPj2AAfEHZ6H3yo2kV6q8CX3CGzmLkz8pDPia9wmafjXSxObaPFgOEF0GwIDAQAB");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Decodes responseData from Base64 and decrypts it with AES in CBC mode with PKCS5 padding.
     * Returns an empty string when cryptKey is null or when decoding or decryption fails, because
     * the inner exception is rethrown and caught by the outer handler.
     */
    public String dataJson(CipherParams cryptKey) {
        if (cryptKey != null) {
            try {
                byte[] data = AccountUtils.base64Decode(this.responseData);
                byte[] decrypted;
                try {
                    SecretKeySpec secretKeySpec = new SecretKeySpec(cryptKey.key, "AES");
                    IvParameterSpec ivParameterSpec = new IvParameterSpec(cryptKey.iv);
                    Cipher instance = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    instance.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
                    decrypted = instance.doFinal(data);
                } catch (Exception e) {
                    throw new RuntimeException(e.getMessage());
                }
                // Decrypted bytes are turned into text with the platform default charset.
                return new String(decrypted);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Returns true when json is empty or its verifyId is empty; otherwise returns true only when
     * the parsed verifyId equals the given one.
     */
    public boolean isSafe(String json, String verifyId) {
        BaseEncryptRes baseEncryptRes;
        if (TextUtils.isEmpty(json) || TextUtils.isEmpty((baseEncryptRes = new Gson().fromJson(json, BaseEncryptRes.class)).verifyId)) {
            return true;
        }
        return TextUtils.equals(baseEncryptRes.verifyId, verifyId);
    }
}
