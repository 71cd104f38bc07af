package com.transsion.xuanniao.account.model.data;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.transsion.xuanniao.account.R;

import app.prefs.AccountPrefs;

import java.util.List;
import java.util.Map;

public class CloudConfigRes {
    public List<ConfigItem> cloudClientConfigs;
    public long sysTime;
    public long timeStamp;
    public long validPeriod;
    public String version;

    public static class ConfigItem {
        public int type;
        public Map<String, Object> configMap;
    }

    private static CloudConfigRes load(Context context) {
        String json = AccountPrefs.getInstance(context).getCloudConfig();
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, CloudConfigRes.class);
    }

    public static boolean needRefresh(Context context) {
        CloudConfigRes res = load(context);
        return res == null || System.currentTimeMillis() - res.timeStamp > res.validPeriod;
    }

    public static long getValidPeriod(Context context) {
        CloudConfigRes res = load(context);
        return res == null ? 0 : res.validPeriod;
    }

    public static String getVersion(Context context) {
        CloudConfigRes res = load(context);
        return res == null || res.version == null ? "" : res.version;
    }

    public static boolean captureOpen(Context context) {
        CloudConfigRes res = load(context);
        if (res != null && res.cloudClientConfigs != null) {
            for (ConfigItem item : res.cloudClientConfigs) {
                if (item != null && item.configMap != null && "true".equals(String.valueOf(item.configMap.get("captureOpen")))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String privacyVersion(Context context) {
        return AccountPrefs.getInstance(context).getPrivacyVersion();
    }

    public static boolean privacyNeedAgree(Context context) {
        AccountPrefs prefs = AccountPrefs.getInstance(context);
        return !prefs.getPrivacyVersion().equals(prefs.prefs.getString("agreed_privacy_version", context.getString(R.string.xn_privacy_version)));
    }

    public static void privacyAgree(Context context) {
        AccountPrefs prefs = AccountPrefs.getInstance(context);
        prefs.ensureEditor();
        prefs.editor.putString("agreed_privacy_version", prefs.getPrivacyVersion());
        prefs.flush();
    }
}
