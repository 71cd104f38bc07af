/*
 * Keeps navigation inside the policy WebView, titles the action bar from the URL being loaded, and
 * cancels pages that fail SSL checks.
 */
package app.privacy.ui;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.help.view.WebViewActivity;

public class PolicyWebViewClient extends WebViewClient {
    public final WebViewActivity activity;

    public PolicyWebViewClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (!TextUtils.isEmpty(url)) {
            // Matching is by substring in this order: a URL containing "policy.html" gets the
            // privacy title, one containing "terms.html" gets the agreement title, and any other
            // URL keeps the current title.
            if (url.contains("policy.html")) {
                activity.getActionBar().setTitle(activity.getString(R.string.xn_privacy_policy));
            } else if (url.contains("terms.html")) {
                activity.getActionBar().setTitle(activity.getString(R.string.xn_user_agreement));
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Every navigated link is loaded in this same view. Returning true tells the WebView that
        // the navigation is handled here.
        view.loadUrl(request.getUrl().toString());
        return true;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Log.d("com.palm.id.log", "onReceivedSslError");
        // Cancelling stops the page load instead of proceeding past the certificate error.
        handler.cancel();
    }
}
