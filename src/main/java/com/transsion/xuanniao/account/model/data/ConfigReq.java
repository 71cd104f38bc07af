package com.transsion.xuanniao.account.model.data;

import android.content.Context;

import com.transsion.xuanniao.account.R;

public class ConfigReq {
    public String pkgName;
    public String language;

    public static ConfigReq generateReq(Context context) {
        ConfigReq req = new ConfigReq();
        req.pkgName = context.getPackageName();
        req.language = context.getString(R.string.xn_language);
        return req;
    }
}
