package com.transsion.xuanniao.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import com.transsion.xuanniao.account.help.view.PrivacyCenterActivity;
import com.transsion.xuanniao.account.help.view.WebViewActivity;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J19: the web page viewer opens the url it is given, under its title; without network it offers a retry. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    @Test
    public void opensTheUrlUnderItsTitleAndFollowsLinksInPlace() throws Exception {
        String terms = AppDriver.server().baseUrl() + "/h5/terms.html";
        WebViewActivity page = open(R.string.xn_user_agreement, terms);
        assertEquals("User Agreement", page.getActionBar().getTitle().toString());
        assertEquals(terms, shadowOf(page.webView).getLastLoadedUrl());
        assertFalse(page.noWifiPage.isShown());

        shadowOf(page.webView).performSuccessfulPageLoadClientCallbacks();
        String policy = AppDriver.server().baseUrl() + "/h5/policy.html";
        assertTrue(shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, linkTo(policy)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(policy, shadowOf(page.webView).getLastLoadedUrl());
        assertEquals("Privacy Policy", page.getActionBar().getTitle().toString());
        assertEquals(View.GONE, page.progressBar.getVisibility());

        shadowOf(page).clickMenuItem(android.R.id.home);
        assertTrue(page.isFinishing());
    }

    @Test
    public void withoutNetworkTheRetryPageLoadsOnceOnline() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setDefaultNetworkActive(false);
        String url = AppDriver.server().baseUrl() + "/h5/privacy";
        WebViewActivity page = open(R.string.xn_privacy_policy, url);
        assertTrue(AppDriver.texts(page).contains("Retry"));
        AppDriver.click(page.findViewById(R.id.reLoading));
        assertTrue(page.noWifiPage.isShown());
        assertNull(shadowOf(page.webView).getLastLoadedUrl());

        shadowOf(manager).setDefaultNetworkActive(true);
        AppDriver.click(page.findViewById(R.id.reLoading));
        assertFalse(page.noWifiPage.isShown());
        assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void withoutAUrlNothingLoads() throws Exception {
        WebViewActivity page = open(R.string.xn_privacy_policy, null);
        assertEquals("Privacy Policy", page.getActionBar().getTitle().toString());
        assertFalse(page.noWifiPage.isShown());
        assertNull(shadowOf(page.webView).getLastLoadedUrl());
    }

    /** Opened as the app's screens open it (here from the privacy centre). */
    private static WebViewActivity open(int title, String url) throws Exception {
        WebViewActivity.openUrl(AppDriver.start(PrivacyCenterActivity.class, null), title, url);
        return (WebViewActivity) AppDriver.next();
    }

    /** The request the web engine hands over when the user taps a link in the page. */
    private static WebResourceRequest linkTo(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        };
    }
}
