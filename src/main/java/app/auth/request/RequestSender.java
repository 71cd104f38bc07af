/*
 * Entry point for account requests. Each call checks for an active network, turns a path into a
 * full URL with AccountUtils.buildAccountUrl and hands the request to HttpClient along with the
 * ApiCallback that will handle the response. When offline, no request is made and the callback is
 * never invoked. Instead, a BaseActivity's loading indicator is hidden and, for activity contexts,
 * a no-network dialog is shown.
 */
package app.auth.request;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;

import java.util.HashMap;

import account.util.AccountUtils;
import app.account.ui.NoNetworkDialog;

public class RequestSender{
    /**
     * May be any context, but only activity contexts get the offline UI, and a null context counts
     * as offline.
     */
    public Context context;
    public RequestSender(Context context){
        this.context=context;
    }
    /**
     * url is a path such as /sdk/login/refresh-token rather than a full URL, and Gson serializes
     * params to JSON.
     */
    public <T> void sendPost(String url, Object params, ApiCallback<T> callback) {
        // wifi, cellular, vpn or ethernet counts as connected
        boolean networkAvailable = false;
        ConnectivityManager manager;
        // The string connectivity equals Context.CONNECTIVITY_SERVICE. Only the four listed
        // transports count, so a network on any other transport is treated as offline. Below API
        // 23 the check falls back to NetworkInfo.isConnected, and an exception from either path
        // leaves the flag false.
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
            HttpClient client=new HttpClient();
            client.postAsync(context, AccountUtils.buildAccountUrl(url), params, callback);
        }else{
            // The loading indicator is hidden here because no callback will run to hide it when
            // the request is not sent.
            if(context instanceof BaseActivity){
                ((BaseActivity)context).hideLoading();
            }
            if(context instanceof Activity){
                NoNetworkDialog.DialogHolder.instance.showNoNetworkDialog(context);
            }
        }
    }

    /**
     * Same network check and offline handling as sendPost. params become the query string and may
     * be null, in which case the URL is sent without one.
     */
    public <T> void sendGet(String url, HashMap<String, String> params, ApiCallback<T> callback) {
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
            HttpClient client=new HttpClient();
            client.getAsync(context, AccountUtils.buildAccountUrl(url), params, callback);
        }else{
            if(context instanceof BaseActivity){
                ((BaseActivity)context).hideLoading();
            }
            if(context instanceof Activity){
                NoNetworkDialog.DialogHolder.instance.showNoNetworkDialog(context);
            }
        }
    }
}
