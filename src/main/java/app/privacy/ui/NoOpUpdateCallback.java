/*
 * Implements WebViewDialog.Listener with no behaviour; its constructor ignores its argument.
 */
package app.privacy.ui;

import com.transsion.xuanniao.account.help.view.WebViewActivity;

public class NoOpUpdateCallback implements WebViewDialog.Listener {
    public NoOpUpdateCallback(WebViewActivity activity) {
    }
}
