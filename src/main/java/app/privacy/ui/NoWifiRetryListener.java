/*
 * Reload handler for WebViewActivity's no-network page. It checks whether an active network
 * exists. Only if one does, it removes that page and reloads the activity's current URL. If the
 * check finds nothing or throws, nothing changes and the no-network page stays up.
 */
package app.privacy.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.transsion.xuanniao.account.comm.widget.NoWifiPage;
import com.transsion.xuanniao.account.help.view.WebViewActivity;

public class NoWifiRetryListener implements NoWifiPage.ReloadListener {
    public final WebViewActivity activity;

    public NoWifiRetryListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReload() {
        boolean isAvailable = false;
        // With a null activity, isAvailable stays false, so the block at the end never
        // dereferences it.
        if (activity != null) {
            ConnectivityManager connMgr = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                try {
                    // API 23 and later inspect the active network's transports, and older releases
                    // use NetworkInfo's connected flag instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Network activeNetwork = connMgr.getActiveNetwork();
                        if (activeNetwork != null) {
                            NetworkCapabilities nc = connMgr.getNetworkCapabilities(activeNetwork);
                            if (nc != null) {
                                // Any one of Wi-Fi, cellular, VPN or Ethernet counts as available;
                                // other transport types leave isAvailable false.
                                if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                        || nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                        || nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                                        || nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                                    isAvailable = true;
                                }
                            }
                        }
                    } else {
                        NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
                        if (activeNetwork != null) {
                            isAvailable = activeNetwork.isConnected();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (isAvailable) {
            activity.noWifiPage.detach(activity);
            // With an empty or null URL, the no-network page is still removed but nothing is
            // loaded.
            if (!TextUtils.isEmpty(activity.url)) {
                activity.webView.loadUrl(activity.url);
            }
        }
    }
}
