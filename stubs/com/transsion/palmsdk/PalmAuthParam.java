// Stand-in for the account SDK's PalmAuthParam (com.transsion.palmsdk): the OAuth request of the calling app.
package com.transsion.palmsdk;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PalmAuthParam implements Serializable {
    public String pkgName;
    public String appid;
    public String appSign;
    public String redirectUri;
    public String scope;
    public String state;
    public boolean reqToken;
    public boolean showTPLogin;
    public boolean onlyPhoneNum;

    public String getPkgName() {
        return pkgName;
    }

    public String getAppid() {
        return appid;
    }

    public String getAppSign() {
        return appSign;
    }

    public String getState() {
        return state;
    }

    public boolean isReqToken() {
        return reqToken;
    }

    public boolean isShowTPLogin() {
        return showTPLogin;
    }

    public boolean isOnlyPhoneNum() {
        return onlyPhoneNum;
    }

    public Map toMap() {
        Map<String, String> map = new HashMap<>();
        put(map, "client_id", appid);
        put(map, "redirect_uri", redirectUri);
        put(map, "scope", scope);
        put(map, "state", state);
        return map;
    }

    public static void put(Map<String, String> map, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }
}
