/*
 * Mirrors page load progress into WebViewActivity's progress bar and logs page console errors.
 */
package app.privacy.ui;

import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.transsion.xuanniao.account.help.view.WebViewActivity;

public class PolicyChromeClient extends WebChromeClient {
    public final WebViewActivity activity;

    public PolicyChromeClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // The bar is hidden only at exactly 100; any lower value, such as 40, shows it and sets
        // that progress.
        if (newProgress == 100) {
            activity.progressBar.setVisibility(View.GONE);
        } else {
            activity.progressBar.setVisibility(View.VISIBLE);
            activity.progressBar.setProgress(newProgress);
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // only errors are logged
        if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
            Log.d("com.palm.id.log", "webview==" + consoleMessage.message() + " level=" + consoleMessage.messageLevel());
        }
        // The superclass result is returned unchanged, so logging here does not mark the message
        // as handled.
        return super.onConsoleMessage(consoleMessage);
    }
}
