/*
 * Receives OkHttp responses for account requests and turns each one into either a typed result or
 * a BaseData error, then hands it to subclass hooks on the main thread. onResponse branches on the
 * HTTP status. On success it verifies and decrypts bodies whose URL holds one of CRYPT_PATHS, then
 * parses into dataClass. On 400 and 401 it tries to recover by applying for a key, storing a clock
 * offset or refreshing the token, and then asks the subclass to resend through onRetry. The
 * recovery calls block the OkHttp thread with a synchronous request, and their per-instance
 * counters only limit retries if the same callback object is passed to each resend.
 */
package app.auth.request;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.ApplyKeyReq;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;
import com.transsion.xuanniao.account.model.data.EncryptRes;
import com.transsion.xuanniao.account.model.data.ErrorExtend;
import com.transsion.xuanniao.account.model.data.LoginRes;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import account.util.AccountUtils;
import app.account.store.AccountManager;
import app.account.store.CipherParams;
import app.account.ui.NoNetworkDialog;
import app.prefs.AccountPrefs;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class ApiCallback<T> implements Callback {
    /**
     * Type that Gson parses a verified success body into; an empty body yields null instead of an
     * instance.
     */
    public Class<T> dataClass;
    public Context context;
    /**
     * Counts refreshToken attempts made by this instance; after three, refreshToken reports 401
     * without sending anything.
     */
    public int tokenRefreshCount = 0;
    /**
     * Passed unchanged to onResult and showError so one listener can tell its requests apart; it
     * stays null when the two-argument constructor is used.
     */
    public String requestTag;
    /**
     * Counts applyKey attempts on this instance; the fourth call delivers error 400301 without a
     * request.
     */
    public int keyApplyCount = 0;
    /**
     * Counts 400302 replies. The first triggers a retry, and the second gives up and resets this
     * to 0.
     */
    public int timeDiffErrorCount = 0;
    /**
     * URL fragments whose responses arrive signed and encrypted. onResponse tests each one with
     * String.contains against the full URL, so a host prefix or query string does not stop a
     * match. The list is static and mutable, so an entry added anywhere applies to every callback.
     */
    public static ArrayList<String> CRYPT_PATHS=new ArrayList<>();
    static {
        CRYPT_PATHS.add("/sdk/login/login-by-password-with-captcha-crypt");
        CRYPT_PATHS.add("/sdk/account/get-profile-crypt");
        CRYPT_PATHS.add("/sdk/account/update-profile-crypt");
        CRYPT_PATHS.add("/sdk/account/bind-phone-email-crypt");
        CRYPT_PATHS.add("/app/address/list-crypt");
        CRYPT_PATHS.add("/app/address/new-crypt");
        CRYPT_PATHS.add("/app/address/update-crypt");
        CRYPT_PATHS.add("/sdk/login/login-by-third-crypt");
        CRYPT_PATHS.add("/sdk/password/new-crypt");
        CRYPT_PATHS.add("/sdk/password/reset-crypt");
        CRYPT_PATHS.add("/sdk/password/change-crypt");
        CRYPT_PATHS.add("/sdk/password/verify-crypt");
        CRYPT_PATHS.add("/sdk/verification/verify-code-crypt");
        CRYPT_PATHS.add("/client/token-crypt");
    }
    /**
     * Used both to decrypt crypt-path bodies and to supply the verifyId checked against the
     * decrypted text. It must be set before such a response arrives, or the failure lands in the
     * catch block as a network-unavailable error.
     */
    public CipherParams session;
    public ApiCallback(Context context, String requestTag, Class<T> dataClass) {
        this.requestTag = requestTag;
        this.dataClass = dataClass;
        this.context=context;
    }
    /**
     * Leaves requestTag null.
     */
    public ApiCallback(Context context, Class<T> dataClass) {
        this.dataClass = dataClass;
        this.context=context;
    }
    @Override
    public void onFailure(Call call, final IOException e) {
        Log.d("com.palm.id.log",call.request().url()+ "onFailure IOException response ----->" + e);
        e.printStackTrace();
        final BaseData data=new BaseData();
        if (e instanceof SocketTimeoutException) {
            data.code=1;
            data.message=context.getString(R.string.xn_request_timeout);
            deliverError(data);
        } else {
            data.code=1;
            data.message=context.getString(R.string.xn_net_unavailable);
            deliverError(data);
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            Log.d("com.palm.id.log","onResponse code ----->" + response.code());
            if (response.isSuccessful()) {
                // string() reads the whole body and closes it, so the body can be read only once
                // on this path.
                String respStr = response.body().string();
                // An empty success body counts as a success with null data, not an error, so
                // onResult implementations must accept null.
                if (respStr == null || "".equals(respStr)) {
                    Log.d("com.palm.id.log",call.request().url()+" response -----> null");
                    deliverResult(null);
                    return;
                }
                Log.d("com.palm.id.log", call.request().url() + " response -----> success");
                Gson gson = new Gson();
                // Starts true so that responses outside CRYPT_PATHS skip verification and are
                // parsed directly.
                boolean isSign=true;

                //判断是否配置了在这个URL中
                String curPath=call.request().url().toString();
                boolean isCryptPath=false;
                // Example: a URL ending in /sdk/account/get-profile-crypt matches the second
                // entry, while /sdk/account/get-profile does not, because the -crypt suffix is
                // part of each entry.
                for(int i=0;i<CRYPT_PATHS.size();i++){
                    if(curPath.contains(CRYPT_PATHS.get(i))){
                        isCryptPath=true;
                        break;
                    }
                }
                if (isCryptPath) {
                    EncryptRes res = gson.fromJson(respStr, EncryptRes.class);
                    // If the signature check fails, decryption is skipped and respStr stays the
                    // raw envelope, which goes to the error branch below.
                    isSign=res.checkSign();
                    if (isSign) {
                        // 解密
                        respStr = res.dataJson(session);
                        Log.d("com.palm.id.log", " response -----> checkSign success");
                        // 检查是否安全
                        if (!res.isSafe(respStr,session.verifyId)) {
                            Log.d("com.palm.id.log", " response -----> not safe");
                            isSign=false;
                        }
                    }
                }else{
                    Log.d("com.palm.id.log", " response -----> noSign "+isSign+" "+isCryptPath);
                }
                if(isSign) {
                    final T data = gson.fromJson(respStr, dataClass);
                    deliverResult(data);
                }else{
                    // Parses whatever text respStr holds (the envelope or the decrypted data) only
                    // to keep its code; the message is then replaced with the generic string.
                    final BaseData data = gson.fromJson(respStr, BaseData.class);
                    data.message = context.getString(R.string.xn_net_unavailable);
                    deliverError(data);
                }
            } else if (response.code() == 400) {
                String respStr = response.body().string();
                Log.d("com.palm.id.log",call.request().url()+" response -----> error param" + response.code()+respStr);
                final BaseData data = new Gson().fromJson(respStr, BaseData.class);
                int code = data.code;
                // 400301 means the server rejected the signing key. applyKey registers the key
                // and, on success, triggers onRetry.
                if (code == 400301) {
                    // key error, apply for a new key
                    applyKey();
                } else if (code == 400302) {
                    // time difference error
                    if (data.errorExtend == null) { deliverError(data); return; }
                    // A 400302 reply without errorExtend was already reported as a plain error
                    // above, so extend is non-null from here on.
                    ErrorExtend extend = data.errorExtend;
                    timeDiffErrorCount++;
                    // Offset of server time from local time, positive when the server is ahead.
                    // Example: server time 1,000,000 and local time 990,000 give 10,000.
                    long diff = extend.currentTime - System.currentTimeMillis();
                    // Offsets within CloudConfigRes.getValidPeriod are stored as 0, so small drift
                    // overwrites any earlier offset with zero. Example: an offset of 10,000
                    // against a period of at least 10,000 stores 0.
                    if (Math.abs(diff) <= CloudConfigRes.getValidPeriod(context)) {
                        diff = 0L;
                    }
                    AccountPrefs prefs = AccountPrefs.getInstance(context);
                    prefs.ensureEditor();
                    // The offset is written and flushed before the retry is posted.
                    prefs.editor.putLong("key_time_diff", diff);
                    prefs.flush();
                    // With the counter at 1, the request is retried once. A second 400302 on this
                    // instance makes the count 2, skips the retry and reports an error below.
                    if (timeDiffErrorCount <= 1) notifyRetry();
                    // give up after repeated time difference errors
                    if (timeDiffErrorCount > 1) {
                        data.message = context.getString(R.string.xn_net_unavailable);
                        deliverError(data);
                        // Reset so that a later request using this same callback gets one retry
                        // again.
                        timeDiffErrorCount = 0;
                    }
                } else {
                    deliverError(data);
                }
            } else if (response.code() == 401) {
                String respStr = response.body().string();
                Log.d("com.palm.id.log",call.request().url()+" response ----->" + response.code()+respStr);
                refreshToken();
            } else {
                String respStr = response.body().string();
                final BaseData data = new Gson().fromJson(respStr, BaseData.class);
                data.message = context.getString(R.string.xn_net_unavailable);
                Log.d("com.palm.id.log",call.request().url()+" response ----->" + respStr);
                deliverError(data);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("com.palm.id.log", call.request().url()+"Exception response ----->" + e.getMessage());
            final BaseData data=new BaseData();
            // Parse, decryption and recovery exceptions all end here, with the HTTP status as the
            // code.
            data.code=response.code();
            data.message=context.getString(R.string.xn_net_unavailable);
            deliverError(data);
        }
    }
    /**
     * Posts showError to the main thread. If the context is no longer alive, the error is dropped
     * and no hook runs at all.
     */
    public void deliverError(final BaseData data){
        if (isContextAlive()) {
            MainThreadPoster.Holder.instance.handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("com.palm.id.log","postFailed");
                    showError(data,requestTag);
                }
            });
        }
    }
    /**
     * Wraps a bare code, such as an HTTP status or a retry-limit code, in BaseData with the
     * generic message.
     */
    public void deliverError(int code) {
        final BaseData data = new BaseData();
        data.code = code;
        data.message = context.getString(R.string.xn_net_unavailable);
        deliverError(data);
    }
    /**
     * Posts onResult with code 0 to the main thread; like deliverError, it does nothing once the
     * context is no longer alive.
     */
    public void deliverResult(final T result) {
        if (isContextAlive()) {
            MainThreadPoster.Holder.instance.handler.post(new Runnable() {
                @Override
                public void run() {
                    onResult(0, result,requestTag);
                }
            });
        }
    }
    /**
     * Runs on the main thread for every success, and data may be null when the body was empty.
     */
    public abstract void onResult(final int code, final T data, String requestTag);
    /**
     * Runs on the main thread after a key, clock offset or token was renewed. This class does not
     * resend the request itself, so the subclass must send it again.
     */
    public abstract void onRetry();
    /**
     * Default error display for BaseActivity contexts: it hides the loading indicator and toasts
     * the generic network message whenever data.message is non-empty. Other contexts show nothing
     * unless a subclass overrides this.
     */
    public void showError(BaseData data,String requestTag) {
        if(context instanceof BaseActivity){
            ((BaseActivity)context).hideLoading();
            if(!TextUtils.isEmpty(data.message)){
                ((BaseActivity)context).showToast(context.getString(R.string.xn_net_unavailable));
            }
        }
    }
    public final void notifyRetry() {
        if (isContextAlive()) {
            MainThreadPoster.Holder.instance.handler.post(new Runnable() {
                @Override
                public void run() {
                    onRetry();
                }
            });
        }
    }
    /**
     * Application and other non-activity contexts count as alive whenever they are non-null; only
     * a finishing BaseActivity stops delivery.
     */
    public final boolean isContextAlive() {
        return context != null
                && (!(context instanceof BaseActivity) || !((BaseActivity) context).isFinishing());
    }

    /**
     * Exchanges the stored refresh token for new tokens with a blocking POST. When reached from
     * onResponse, this runs on OkHttp's callback thread.
     */
    public final void refreshToken() {
        // Allows three attempts per instance: counts 0, 1 and 2 proceed, and the fourth call
        // reports 401.
        if (tokenRefreshCount >= 3) {
            deliverError(401);
            return;
        }
        tokenRefreshCount++;
        Log.d("com.palm.id.log"," refreshToken");
        HashMap<String, Object> params = new HashMap<>();
        params.put("refreshToken", AccountManager.Holder.INSTANCE.getRefreshToken(context));
        Response response =null;
        // wifi, cellular, vpn or ethernet counts as connected
        boolean networkAvailable = false;
        ConnectivityManager manager;
        // getActiveNetwork and NetworkCapabilities need API 23, so older devices fall back to
        // NetworkInfo.isConnected. An exception from either path leaves networkAvailable false.
        if (context != null && (manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService("connectivity")) != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Network network = manager.getActiveNetwork();
                    if (network != null) {
                        NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
                        if (capabilities != null) {
                            networkAvailable = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                        }
                    }
                } else {
                    NetworkInfo info = manager.getActiveNetworkInfo();
                    networkAvailable = info != null && info.isConnected();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (networkAvailable) {
            String url = "/sdk/login/refresh-token";
            response = new HttpClient().postSync(context, AccountUtils.buildAccountUrl(url), params);
        }else{
            // When offline, no request is sent and response stays null; the dialog appears only
            // for activity contexts.
            if(context instanceof Activity){
                NoNetworkDialog.DialogHolder.instance.showNoNetworkDialog(context);
            }
        }

        try {
            if (response.isSuccessful()) {
                String respStr = response.body().string();
                Log.d("com.palm.id.log"," refreshToken -----> isSuccessful");
                LoginRes.SdkToken data = new Gson().fromJson(respStr, LoginRes.SdkToken.class);
                // Both tokens and the refresh time are saved before notifyRetry is posted, so they
                // are in place when onRetry runs.
                AccountManager.Holder.INSTANCE.saveToken(context, data.accessToken, data.refreshToken);
                AccountPrefs prefs = AccountPrefs.getInstance(context);
                prefs.setRefreshTime(System.currentTimeMillis());
                prefs.flush();
                notifyRetry();
            } else if (response.code() == 400) {
                String respStr = response.body().string();
                Log.d("com.palm.id.log"," refreshToken -----> ERROR_PARAM"+respStr);
                final BaseData data = new Gson().fromJson(respStr, BaseData.class);
                Log.d("com.palm.id.log"," refreshToken -----> data.code "+data.code);
                // 400006 ends the session: LogoutTask is posted to the main thread instead of an
                // error being reported.
                if (data.code == 400006) {
                    MainThreadPoster.Holder.instance.handler.post(new LogoutTask(this));
                }else{
                    deliverError(data);
                }
            } else {
                // Closed explicitly because the body is not read on this path.
                response.close();
                deliverError(response.code());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A null response, meaning no request was made or postSync failed, is reported as code
            // 0.
            deliverError(response == null ? 0 : response.code());
            Log.d("com.palm.id.log"," refreshToken ----->" + e.getMessage());
        }
    }
    /**
     * Registers this device's signing key with the server through a blocking POST and then posts a
     * retry. It has the same three-attempt limit as refreshToken and reports 400301 once the
     * attempts are used up.
     */
    public final void applyKey() {
        if (keyApplyCount >= 3) {
            deliverError(400301);
            return;
        }
        keyApplyCount++;
        ApplyKeyReq params = new ApplyKeyReq();
        // The public key, its hash as keyId and the device id are read again for each attempt.
        params.publicKey1061 = AccountManager.Holder.INSTANCE.getSignatureKeyBase64(context);
        params.keyId = AccountManager.Holder.INSTANCE.getSignatureKeyHash(context);
        params.deviceId = AccountUtils.getOrCreateDeviceId(context);

        Response response=null;
        // wifi, cellular, vpn or ethernet counts as connected
        boolean networkAvailable = false;
        ConnectivityManager manager;
        if (context != null && (manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService("connectivity")) != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Network network = manager.getActiveNetwork();
                    if (network != null) {
                        NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
                        if (capabilities != null) {
                            networkAvailable = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                        }
                    }
                } else {
                    NetworkInfo info = manager.getActiveNetworkInfo();
                    networkAvailable = info != null && info.isConnected();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (networkAvailable) {
            String url = "/sdk/config/apply-key";
            response = new HttpClient().postSync(context, AccountUtils.buildAccountUrl(url), params);
        } else {
            if(context instanceof Activity){
                NoNetworkDialog.DialogHolder.instance.showNoNetworkDialog(context);
            }
        }

        try {
            if (response.isSuccessful()) {
                // Only the status matters on success, so the body is closed unread.
                response.close();
                Log.d("com.palm.id.log","applyKey -----> isSuccessful");
                notifyRetry();
            } else if (response.code() == 400) {
                String respStr = response.body().string();
                Log.d("com.palm.id.log"," applyKey -----> ERROR_PARAM"+respStr);
                final BaseData data = new Gson().fromJson(respStr, BaseData.class);
                Log.d("com.palm.id.log"," applyKey -----> data.code "+data.code);
                // A 400 reply to the key request is reported with the server's code and is not
                // retried.
                deliverError(data);
            } else {
                response.close();
                deliverError(response.code());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // As in refreshToken, code 0 stands for a request that was never made or whose
            // postSync returned null.
            deliverError(response == null ? 0 : response.code());
            Log.d("com.palm.id.log"," applyKey ----->" + e.getMessage());
        }
    }
}
