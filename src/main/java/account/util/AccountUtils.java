package account.util;

import app.account.store.AccountManager;
import app.account.sdk.core.bootstrap.AppBootstrap;
import account.pwd.ui.LaterClickListener;
import account.pwd.ui.NowClickListener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.transsion.core.deviceinfo.DeviceInfo;
import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.LoginThird;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import tech.palm.lib.athena.AthenaImpl;
import tech.palm.lib.net.UrlHost;
import tech.palm.lib.utils.CloudUtils;

/**
 * @desc : 工具类
 */
public class AccountUtils {

    /**
     * 发送palmId变化广播
     */
    public static void sendPalmIdChangeBroadcast(Context context, Bundle bd, boolean isLocal) {
        Intent intent = new Intent("intent.action.PALM_ID_CHANGE");
        if (bd != null) {
            intent.putExtras(bd);
        }
        intent.putExtra("is_local", isLocal);

        if (isLocal) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else {
            context.sendBroadcast(intent);
        }
    }

    public static String buildAccountUrl(String path) {
        String domain;

        domain = UrlHost.getAccountHost();

        return domain + path;
    }

    public static String bytesToColonHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; ++i) {
            String byteHex;
            int byteHexLenght;
            byteHex = Integer.toHexString(bytes[i]);
            byteHexLenght = byteHex.length();
            if (byteHexLenght == 1) {
                byteHex = "0" + byteHex;
            }
            if (byteHexLenght > 2) {
                byteHex = byteHex.substring(byteHexLenght - 2, byteHexLenght);
            }
            sb.append(byteHex.toUpperCase());
            if (i < bytes.length - 1) {
                sb.append(':');
            }
        }
        return sb.toString();
    }

    public static String getOrCreateDeviceId(Context context) {
        final String KEY_DEVICE_ID = "key_device_id";
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        String deviceId = sharedPreferences.getString(KEY_DEVICE_ID, "");
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        deviceId = CloudUtils.getDeviceInfo(context).getDeviceId();
        if (deviceId != null && deviceId.length() < 4) {
            deviceId = "";
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = DeviceInfo.getGAId();
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
        }
        SharedPreferences.Editor editor = sharedPreferences.edit().putString(KEY_DEVICE_ID, deviceId);
        if (editor != null) {
            editor.apply();
        }
        return deviceId;
    }

    public static void setSecureFlag(Activity activity, boolean set) {
        if (set) {
            if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0) {
                return;
            }
            //禁止截屏
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) == 0) {
                return;
            }
            //允许截屏
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * 获取当前应用的签名MD5值
     */
    public static String getSignatureMd5(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            final Signature[] signatures = packageInfo.signatures;
            if (signatures == null || signatures.length <= 0) {
                return "";
            }
            byte[] digest = md5.digest(packageInfo.signatures[0].toByteArray());
            //将字节数组格式转换成16进制字符串格式
            StringBuilder hexstr = new StringBuilder();
            for (byte b : digest) {
                hexstr.append(Integer.toHexString(0xFF & b | 0x100).substring(1, 3));
            }
            return hexstr.toString().toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 是否是系统应用？
     */
    public static boolean isSystemApp(Context context) {
        final ApplicationInfo applicationInfo = context.getApplicationInfo();
        return applicationInfo.uid == Process.SYSTEM_UID || (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * App是否开启?
     * @param packageName 包名
     */
    public static boolean isPackageEnabled(Context context, String packageName) {
        boolean enabled;
        try {
            final PackageManager pm = context.getPackageManager();
            if (pm.getPackageInfo(packageName, 0) == null) {
                return false;
            }
            enabled = pm.getApplicationInfo(packageName, 0).enabled;
        } catch (Exception e) {
            return false;
        }
        return enabled;
    }

    /**
     * 构建帐号状态json字符串
     *
     * @param res 帐号数据
     * @return 帐号状态字符串
     */
    public static String buildAccountStatusJson(AccountRes res) {
        if (res == null) {
            return "";
        }

        Map<String, Object> status = new HashMap<>();
        Gson gson = new Gson();
        status.put("AS", TextUtils.isEmpty(res.avatarUrl) ? 0 : 1);
        status.put("IC", res.usernameModifyRemainTimes > 0 ? 0 : 1);
        status.put("NE", TextUtils.isEmpty(res.fullName) ? 0 : 1);
        status.put("SS", res.getGender().intValue() == -1 ? 0 : 1);
        status.put("BS", TextUtils.isEmpty(res.birthday) ? 0 : 1);
        status.put("CS", TextUtils.isEmpty(res.state) ? 0 : 1);
        status.put("SN", TextUtils.isEmpty(res.signature) ? 0 : 1);
        status.put("DS", res.haveAddress ? 1 : 0);
        status.put("NN", TextUtils.isEmpty(res.nickname) ? 0 : 1);
        return gson.toJson(status);
    }

    /**
     * 获取登录状态
     *
     * @param context 上下文
     * @return 登录状态：0 未登录；1 资料完整且云同步开启；2 其他已登录情况
     */
    public static int getLoginStatus(Context context) {

        // 登录状态
        int status = 0;

        AccountRes res = AccountManager.Holder.INSTANCE.loadAccount(context);
        // 未登录
        if (res == null
                || !context.getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).getBoolean("is_logged_in", false)) {
            return status;
        }

        // 已完善、已注册、开启
        if (TextUtils.isEmpty(res.nickname)
                || TextUtils.isEmpty(res.avatarUrl)
                || !res.existPassword
                || (TextUtils.isEmpty(res.phone) && TextUtils.isEmpty(res.email))
                || !CloudUtils.isCloudSyncOn(context)) {
            status = 2;
        } else {
            status = 1;
        }

        return status;
    }

    /**
     * 构建云同步状态json字符串
     *
     * @param context 上下文
     * @return 云同步状态字符串
     */
    @SuppressLint("all")
    public static String getCloudSyncStatusJson(Context context) {
        Cursor cursor = CloudUtils.getAllCloudSyncState(context);

        Map<String, Object> status = new HashMap<>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String syncState = cursor.getString(cursor.getColumnIndex("sync_state"));
                    int category = Integer.parseInt(cursor.getString(cursor.getColumnIndex("category")));

                    if (category == 1) {
                        status.put("Contacts", "true".equals(syncState) ? 1 : 0);

                    } else if (category == 2) {
                        status.put("Block", "true".equals(syncState) ? 1 : 0);

                    } else if (category == 3) {
                        status.put("WLAN", "true".equals(syncState) ? 1 : 0);

                    }
                }
            } finally {
                cursor.close();
            }
        }
        Gson gson = new Gson();
        return gson.toJson(status);
    }

    /**
     * 判断字符串是否为空，返回数字
     *
     * @param val 判定字符串
     * @return 0，空；1，非空；
     */
    public static int isNotEmptyAsInt(String val) {
        return TextUtils.isEmpty(val) ? 0 : 1;
    }

    /**
     * 获取登录方式码
     *
     * @param loginType 登录方式
     * @return 登录方式code
     */
    public static String getLoginTypeCode(int loginType) {
        String loginCode = "GG";
        if (loginType == LoginThird.FACEBOOK_TYPE) {
            loginCode = "FB";
        } else if (loginType == LoginThird.LINE_TYPE) {
            loginCode = "LE";
        } else if (loginType == LoginThird.VK_TYPE) {
            loginCode = "VK";
        }
        return loginCode;
    }

    /**
     * 解码base64位图片
     */
    public static Bitmap decodeBase64Bitmap(String base64Src) {
        if (TextUtils.isEmpty(base64Src)) {
            return null;
        }

        byte[] decodedBytes = Base64.decode(base64Src, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    @SuppressWarnings("unchecked")
    public static <T> T castOrNull(Object object, Class<T> clazz) {
        return clazz.isInstance(object) ? (T) object : null;
    }

    public static int currentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * 脱敏处理
     * <p>
     * 如果是为电话号码
     *
     * @param phone 电话号码
     * @return 脱敏后的电话号码
     */
    public static String maskPhone(String phone) {
        try {
            if (phone == null || "".equals(phone)) {
                return "";
            }
            // 存在区域区号
            if (phone.contains("-")) {
                String[] phoneSegs = phone.split("-");
                if (phoneSegs[1].length() < 6) {
                    return "+" + phoneSegs[0] + " " + phoneSegs[1];
                }
                return "+" + phoneSegs[0] + " " + phoneSegs[1].substring(0, 3) + "***" + phoneSegs[1].substring(phoneSegs[1].length() - 2);
            } else {
                // 无区号
                if (phone.length() < 6) {
                    return phone;
                }
                return phone.substring(0, 3) + "***" + phone.substring(phone.length() - 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phone;
    }

    public static String formatPhone(String phone) {
        try {
            if (phone == null || "".equals(phone)) {
                return "";
            }
            if (!phone.contains("-")) {
                return phone;
            }
            String[] formatSeg = phone.split("-");
            return ("+" + formatSeg[0] + " " + formatSeg[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phone;
    }

    /**
     * 脱敏处理
     * <p>
     * 如果是为邮箱
     *
     * @param email 邮箱
     * @return 脱敏后的邮箱
     */
    public static String maskEmail(String email) {
        try {
            if (email == null || "".equals(email)) {
                return "";
            }

            if (email.indexOf("@") <= 0) {
                return "";
            }

            String[] emailSegs = email.split("@");
            if (emailSegs[0].length() < 3) {
                return emailSegs[0].charAt(0) + "***" + "@" + emailSegs[1];
            }
            return emailSegs[0].substring(0, 3) + "***" + "@" + emailSegs[1];

        } catch (Exception e) {
            e.printStackTrace();
        }
        return email;
    }

    /**
     * 检验帐号ID格式
     *
     * @param str 帐号ID
     */
    public static int checkAccountIdFormat(String str) {
        if (TextUtils.isEmpty(str) || str.length() < 6 || str.length() > 50) {
            return 1;
        }

        boolean flag = true;
        String regex = "[a-z]";
        Pattern p1 = Pattern.compile(regex);
        Matcher m1 = p1.matcher(str);
        flag = m1.find();

        if (!flag) {
            regex = "[A-Z]";
            Pattern p2 = Pattern.compile(regex);
            Matcher m2 = p2.matcher(str);
            flag = m2.find();
            if (!flag) {
                return 2; //缺少字母
            }
        }
        boolean thesame = true;
        boolean incremental = true;

        for (int i = 0; i < str.length() - 1; i++) {
            int dis = str.charAt(i + 1) - str.charAt(i);
            if (dis != 0) {
                thesame = false;
            }
            if (dis != 1) {
                incremental = false;
            }
        }

        if (thesame) {
            return 3; //相同字符
        }
        if (incremental) {
            return 4; //递增字符
        }
        return -1;
    }

    /**
     * 格式化时长（毫秒转为 分:秒）
     */
    public static String formatDuration(long ms) {
        if (ms > 0) {
            long second = ms / 1000;
            long minute = second / 60;
            long _sec = second % 60;
            StringBuilder strBuilder = new StringBuilder();
            if (minute < 10) {
                strBuilder.append("0");
            }
            strBuilder.append(minute).append(":");
            if (_sec < 10) {
                strBuilder.append("0");
            }
            strBuilder.append(_sec);
            return strBuilder.toString();
        }
        return "";
    }

    /**
     * 验证是否为数字（6-15）
     *
     * @param phone 手机
     * @return 验证结果
     */
    public static boolean isValidNumericCode(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        return phone.matches("^[0-9]{6,15}$");
    }

    /**
     * 获取国际化语言
     */
    public static String getLanguage(Context context) {
        Resources resources = context.getResources();
        if (resources != null) {
            return resources.getString(R.string.xn_language);
        }
        return "";
    }

    /**
     * RSA公钥加密
     */
    public static String rsaEncrypt(String str, String publicKey)
            throws Exception {
        //base64编码的公钥
        byte[] decoded = Base64.decode(System.getProperty("xn.server.publicKey", publicKey).getBytes(), Base64.DEFAULT);
        RSAPublicKey pubKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decoded));
        //RSA加密
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);
        return Base64.encodeToString(cipher.doFinal(str.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    /**
     * 验证签名
     */
    public static boolean verifySignature(byte[] data, String sign, String publicKeyText) {
        try {
            //base64编码的公钥
            byte[] decoded = Base64.decode(System.getProperty("xn.server.publicKey", publicKeyText).getBytes(), Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decoded));
            java.security.Signature sig = java.security.Signature.getInstance("MD5withRSA");
            sig.initVerify(publicKey);
            sig.update(data);
            boolean actual_sign = sig.verify(Base64.decode(sign.getBytes(), Base64.DEFAULT));
            Log.e("palm id", "checkSignature:" + actual_sign);
            return actual_sign;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static byte[] base64Decode(String base64) throws IOException {
        return Base64.decode(base64.getBytes(), Base64.DEFAULT);
    }

    public static Boolean getSystemBooleanProperty(Context context, String key, boolean defaultValue) throws IllegalArgumentException {
        try {
            Class<?> systemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
            Class[] parameterTypes = new Class[2];
            parameterTypes[0] = String.class;
            parameterTypes[1] = boolean.class;
            return (Boolean) systemProperties.getMethod("getBoolean", parameterTypes).invoke(systemProperties, new String(key), new Boolean(defaultValue));
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * 登出，清楚帐号数据、token
     */
    public static void logout(Context context) {
        AccountManager.Holder.INSTANCE.saveToken(context, "", "");
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).edit();
        editor.putBoolean("is_logged_in", false);
        editor.apply();
        if (AccountManager.Holder.INSTANCE.loadAccount(context) != null) {
            // 读取启动状态，其值在此未被使用
            int state = AppBootstrap.state;
        }
        AccountManager.Holder.INSTANCE.clearAccount(context);
    }

    /**
     * 未设置密码提示框
     */
    public static void showSetPasswordDialog(Activity context, String message, String source) {
        // 上报一次
        // 浏览
        AthenaImpl.getInstance(context).noPasswordShow(source);

        new PromptDialog.Builder(context, R.style.dialog_soft_input)
                .setTitle(context.getString(R.string.xn_set_pwd_note))
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.xn_dialog_set_pwd), new NowClickListener(context))
                .setNegativeButton(context.getString(R.string.xn_not_set_pwd), new LaterClickListener(context)).show();
    }
}
