/*
 * Builds one shared OkHttp client whose interceptor adds identity headers to each request sent
 * through it before passing the request on. getClient creates the singleton lazily under
 * double-checked locking. It then rebinds the singleton's context to the caller's application
 * context, so the interceptor uses the latest one, because it reads that context on every request.
 * For each request the interceptor reads the bearer token, a persisted device id and app config,
 * and builds a Base64 JSON blob of app and device facts. Several of those facts are computed once
 * and cached in the AccountPrefs shared preferences, so later requests skip the slower lookups.
 */
package app.auth.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.transsion.core.deviceinfo.DeviceInfo;
import com.transsion.ga.AthenaAnalytics;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;

import app.account.session.AppConfig;
import app.account.store.AccountManager;
import account.util.AccountUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ApiClient {
    /**
     * Volatile, so the double-checked locking in getClient publishes a fully built instance to
     * other threads.
     */
    public static volatile ApiClient instance;
    public OkHttpClient client;
    public Context context;

    public ApiClient(Context context) {
        // Keeps the application context rather than the caller's, so the long-lived singleton
        // never holds on to a shorter-lived context such as an activity.
        this.context = context.getApplicationContext();
        // Connect and read each time out after 30 seconds. The interceptor is added as an
        // application interceptor, so OkHttp runs it once per call, before its own redirect and
        // retry handling.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(buildInterceptor());
        client = builder.build();
    }

    /**
     * Returns the shared OkHttpClient rather than the ApiClient wrapper, so every caller shares
     * one connection pool and one interceptor.
     */
    public static OkHttpClient getClient(Context context) {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient(context);
                }
            }
        }
        // Runs on every call, even when the instance already exists, so the shared interceptor
        // resolves prefs, resources and package data through the most recent context passed in.
        instance.context = context.getApplicationContext();
        return instance.client;
    }

    public final Interceptor buildInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();
                Request.Builder builder = originalRequest.newBuilder();
                // Rebuilds the URL without changing it, so the request keeps its original address.
                HttpUrl httpUrl = originalRequest.url()
                        .newBuilder()
                        .build();
                // The token is read on each request, so a login or logout takes effect on the next
                // call without rebuilding the client.
                String token = AccountManager.Holder.INSTANCE.getToken(context);
                // An empty or missing token is only logged and the request is still sent. String
                // concatenation then makes the header "Bearer " for an empty token and "Bearer
                // null" for a null one.
                if (TextUtils.isEmpty(token)) {
                    Log.d("com.palm.id.log", "OkHttp addHeader token is empty");
                }
                // Req-ID is a fresh random UUID and Timestamp is the wall-clock time in
                // milliseconds at interception, so each call carries its own values.
                builder.addHeader("Req-ID", UUID.randomUUID().toString())
                        .addHeader("Client-ID", AppConfig.INSTANCE.clientId)
                        .addHeader("Device-ID", AccountUtils.getOrCreateDeviceId(context))
                        .addHeader("Client-Data", getHeaderClientData())
                        .addHeader("Timestamp", String.valueOf(System.currentTimeMillis()))
                        .addHeader("Authorization", "Bearer " + token)
                        .addHeader("Version-ID", CloudConfigRes.getVersion(context))
                        .url(httpUrl);

                Request build = builder.build();
                // The response is returned unchanged, because the interceptor only alters the
                // outgoing request.
                Response response = chain.proceed(build);
                return response;
            }

            // Collects app and device fields into a map, serialises it with Gson and
            // Base64-encodes the JSON without line breaks so it fits in a single header value.
            // Most lookups swallow their exceptions and store null instead, and Gson leaves out
            // null map values by default, so a failed lookup simply drops that key from the JSON.
            private String getHeaderClientData() {
                Map<String, Object> clientData = new HashMap<>();
                String packageName = null;
                Resources resources = null;
                try {
                    packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                clientData.put("gaid", DeviceInfo.getGAId());
                // lang comes from a localized string resource, so it follows the app's resolved
                // resource configuration.
                clientData.put("lang", ((resources = context.getResources()) != null) ? resources.getString(R.string.xn_language) : "");
                Calendar cal = Calendar.getInstance();
                TimeZone timeZone = cal.getTimeZone();
                // The offset is converted from milliseconds to whole hours by integer division,
                // which truncates. For example, UTC+5:30 gives 19800000 / 3600000 = 5, and UTC-3
                // gives -3.
                clientData.put("timezone", String.valueOf(timeZone.getOffset(System.currentTimeMillis()) / (3600 * 1000)));
                clientData.put("osType", "1");
                clientData.put("pkgName", packageName);
                clientData.put("channel", "palmAppOrSdk");
                // The signing-certificate fingerprint is computed once and cached under pkg_sign.
                // An empty cached value means it has not been computed yet.
                String appSign = context.getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).getString("pkg_sign", "");
                if (TextUtils.isEmpty(appSign)) {
                    appSign = null;
                    PackageManager pm = context.getPackageManager();
                    PackageInfo packageInfo = null;
                    try {
                        packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // When the package is not found, an empty string is cached, so the next
                    // request sees an empty cache and tries again.
                    if (packageInfo == null) {
                        Log.d("AidlUtil", "信息为 null, 包名 = " + packageName);
                        appSign = "";
                    } else {
                        // Only the first signature is used. Its bytes are parsed as an X.509
                        // certificate, and the SHA-1 digest of the certificate's encoding is
                        // formatted by AccountUtils.bytesToColonHex.
                        Signature signature = packageInfo.signatures[0];
                        ByteArrayInputStream bais = new ByteArrayInputStream(signature.toByteArray());
                        CertificateFactory cff = null;
                        try {
                            cff = CertificateFactory.getInstance("X509");
                        } catch (CertificateException e) {
                            e.printStackTrace();
                        }
                        X509Certificate c = null;
                        try {
                            c = (X509Certificate) cff.generateCertificate(bais);
                        } catch (CertificateException e) {
                            e.printStackTrace();
                        }
                        try {
                            appSign = AccountUtils.bytesToColonHex(MessageDigest.getInstance("SHA1").digest(c.getEncoded()));
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        } catch (CertificateEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    // The result is written back even if it is null because the digest failed.
                    // Passing null to putString removes the key, so the lookup repeats on the next
                    // request.
                    SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).edit();
                    editor.putString("pkg_sign", appSign);
                    editor.apply();
                }
                clientData.put("pkgSign", appSign);
                // versionName stays empty if the package lookup fails.
                String versionName = "";
                try {
                    versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                clientData.put("version", versionName);
                String deviceNo = null;
                SharedPreferences slientPrefs = context.getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
                // deviceNo is a random UUID generated once and persisted under device_no. A
                // missing or empty stored value triggers a new one, so clearing the app's data
                // produces a new number.
                boolean hasDeviceNo = (deviceNo = slientPrefs.getString("device_no", null)) != null && !"".equals(deviceNo);
                if (hasDeviceNo) {
                    deviceNo = slientPrefs.getString("device_no", null);
                } else {
                    deviceNo = UUID.randomUUID().toString();
                    SharedPreferences.Editor seditor = slientPrefs.edit();
                    seditor.putString("device_no", deviceNo);
                    seditor.apply();
                }
                clientData.put("deviceNo", deviceNo);
                // Joins model and brand with a hyphen. For example, model "X1" and brand "B" give
                // "X1-B".
                clientData.put("deviceModel", Build.MODEL + "-" + Build.BRAND);
                clientData.put("isNotXuanNiao", true);
                clientData.put("oneId", AthenaAnalytics.getAppVAID(context));
                // Both agreement versions prefer the values stored in AccountPrefs and fall back
                // to the versions bundled as string resources. This matches
                // AccountPrefs.getPrivacyVersion and getUserAgreementVersion.
                clientData.put("privacyVersion", context.getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).getString("privacy_version", context.getApplicationContext().getString(R.string.xn_privacy_version)));
                clientData.put("userAgreementVersion", context.getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).getString("user_agreement_version", context.getApplicationContext().getString(R.string.xn_user_agreement_version)));
                String cpuId = null;
                try {
                    // cpuId is read from the dcs_cpuid cache first. Otherwise the data-service
                    // content provider is queried with the selection argument "oneid", and the
                    // first column of the first row is cached only when it is non-empty, so an
                    // empty answer is asked for again on the next request.
                    SharedPreferences dcsPrefs = context.getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
                    String value = dcsPrefs.getString("dcs_cpuid", null);
                    if (!TextUtils.isEmpty(value)) {
                        cpuId = value;
                    } else {
                        Uri uri = Uri.parse("content://com.transsion.dataservice.provider/property");
                        Cursor cursor = context.getContentResolver().query(uri, null, null, new String[]{"oneid"}, null);
                        if (cursor != null && cursor.moveToNext()) {
                            value = cursor.getString(0);
                            if (!TextUtils.isEmpty(value)) {
                                cpuId = value;
                                SharedPreferences.Editor info_edit = dcsPrefs.edit();
                                info_edit.putString("dcs_cpuid", cpuId);
                                info_edit.apply();
                            }
                        }
                        // Closed whether or not a row was read.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } catch (Exception e) {
                    // Any failure is logged, and cpuId is then sent as null, which drops the key
                    // from the JSON.
                    Log.d("com.palm.id.log", Log.getStackTraceString(e));
                    cpuId = null;
                }
                clientData.put("cpuId", cpuId);
                String imei = null;
                try {
                    // Uses the same cache-then-provider lookup as cpuId, with the cache key
                    // dcs_imei and the selection argument "iid".
                    SharedPreferences dcsPrefs = context.getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
                    String value = dcsPrefs.getString("dcs_imei", null);
                    if (!TextUtils.isEmpty(value)) {
                        imei = value;
                    } else {
                        Uri uri = Uri.parse("content://com.transsion.dataservice.provider/property"); // 内容提供者地址
                        // 内容解析者
                        Cursor cursor = context.getContentResolver().query(uri, null, null, new String[]{"iid"}, null);
                        if (cursor != null && cursor.moveToNext()) {
                            value = cursor.getString(0);
                            if (!TextUtils.isEmpty(value)) {
                                imei = value;
                                SharedPreferences.Editor info_edit = dcsPrefs.edit();
                                info_edit.putString("dcs_imei", imei);
                                info_edit.apply();
                            }
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } catch (Exception e) {
                    Log.d("com.palm.id.log", Log.getStackTraceString(e));
                    imei = null;
                }
                clientData.put("imei", imei);
                clientData.put("androidVersion", Build.VERSION.RELEASE);
                String country_code = null;
                try {
                    TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // countryCode is the SIM's ISO country code. Any failure, including a missing
                    // telephony service, leaves it null.
                    country_code = manager.getSimCountryIso();
                } catch (Exception e) {}
                clientData.put("countryCode", country_code);
                clientData.put("buildModel", Build.MODEL);
                clientData.put("buildBrand", Build.BRAND);
                String deviceName = null;
                try {
                    deviceName = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
                } catch (Exception e) {}
                // A device name that is empty or the generic "Android" falls back to Build.MODEL,
                // and to "unknown" if that is also empty. For example, a stored name "Android" on
                // model "X1" is sent as "X1".
                if (TextUtils.isEmpty(deviceName) || TextUtils.equals("Android", deviceName)) {
                    deviceName = Build.MODEL;
                }
                if (TextUtils.isEmpty(deviceName)) {
                    deviceName = "unknown";
                }
                clientData.put("deviceName", deviceName);
                try {
                    // Install and update times are epoch milliseconds from PackageInfo. If the
                    // lookup fails, both keys are left out.
                    PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    if (info != null) {
                        clientData.put("appInstallTime", info.firstInstallTime);
                        clientData.put("appUpdateTime", info.lastUpdateTime);
                    }
                } catch (Exception e) {}
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                return Base64.encodeToString(new Gson().toJson(clientData).getBytes(), Base64.NO_WRAP);
            }
        };
    }
}
