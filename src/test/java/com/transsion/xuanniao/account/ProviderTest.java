package com.transsion.xuanniao.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import app.account.store.AccountManager;
import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.palmsdk.PalmConstants;
import com.transsion.palmsdk.PalmID;
import com.transsion.palmsdk.account.XNManager;
import com.transsion.palmsdk.auth.PalmAuthManager;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.xuanniao.account.bind.phone.view.BindingPhoneActivity;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The account provider as a host app reaches it through the SDK's XNManager (J51–J60). */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

    @Test
    public void applyKeyUploadsTheDeviceKey() throws Exception {
        AppDriver.prepare();
        assertFalse(AccountManager.Holder.INSTANCE.isKeyUploaded(context()));
        provider().applyKey(context(), "host-app-key", 2);
        assertEquals(2, PalmConstants.SERVER_MODE);
        AppDriver.waitFor(() -> AccountManager.Holder.INSTANCE.isKeyUploaded(context()));
    }

    @Test
    public void loginStateAndTokens() throws Exception {
        AppDriver.prepare();
        assertFalse(provider().isLogged(context()));
        AppDriver.loggedIn("provider-token@example.com");
        assertTrue(provider().isLogged(context()));
        String token = provider().getToken(context());
        assertFalse(token.isEmpty());
        long left = provider().getTokenExpiredTs(context());
        assertTrue(left > 7100000 && left <= 7200000);

        Listener refreshed = new Listener();
        assertTrue(provider().refreshToken(context(), null, refreshed));
        assertEquals(provider().getToken(context()), refreshed.result);
        assertNotEquals(token, refreshed.result);

        // a server that can't answer now (503) fails the refresh
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        down.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        down.start();
        String host = System.getProperty("xn.account.host");
        System.setProperty("xn.account.host", "http://127.0.0.1:" + down.getAddress().getPort());
        Listener unavailable = new Listener();
        try {
            assertFalse(provider().refreshToken(context(), null, unavailable));
        } finally {
            System.setProperty("xn.account.host", host);
            down.stop(0);
        }
        assertEquals(40104, unavailable.code);

        provider().setToken(context(), "host-token", "host-refresh");
        assertEquals("host-token", provider().getToken(context()));
        Listener refused = new Listener();
        assertFalse(provider().refreshToken(context(), null, refused));
        assertEquals(40105, refused.code);
        assertFalse(provider().isLogged(context()));
        provider().setToken(context(), "", "");
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertFalse(sent.get(sent.size() - 1).getBooleanExtra("is_login", true));
    }

    @Test
    public void tokenCloseToExpiryIsRefreshedOnce() throws Exception {
        AppDriver.loggedIn("provider-expiry@example.com");
        String token = provider().getToken(context());
        assertFalse(provider().refreshToken(context(), null, null));
        context().getSharedPreferences("AccountPrefs", 0).edit().putLong("key_refresh_time", 1).commit();
        assertEquals(0, provider().getTokenExpiredTs(context()));
        assertTrue(provider().refreshToken(context(), null, null));
        assertNotEquals(token, provider().getToken(context()));
        assertFalse(provider().refreshToken(context(), null, null));
    }

    @Test
    public void loginRecordAndAccountInfo() throws Exception {
        AppDriver.prepare();
        Listener stranger = new Listener();
        provider().getLoginRecord(context(), 0, stranger);
        assertEquals(40105, stranger.code);

        AppDriver.loggedIn("provider-info@example.com");
        Listener record = new Listener();
        provider().getLoginRecord(context(), 0, record);
        AppDriver.waitFor(() -> record.result != null);
        assertEquals("VERIFICATION_CODE", new JSONObject(record.result).getString("loginType"));
        Listener phone = new Listener();
        provider().getLoginRecord(context(), 1, phone);
        AppDriver.waitFor(() -> phone.result != null);
        assertEquals("0", phone.result);

        JSONObject info = new JSONObject(provider().getAccountInfo(context(), false));
        assertEquals("provider-info@example.com", info.getString("email"));
        AppDriver.server().account("provider-info@example.com").profile.addProperty("nickname", "Renamed");
        assertNull(provider().getAccountInfo(context(), true));
        AppDriver.waitFor(() -> provider().getAccountInfo(context(), false).contains("Renamed"));
    }

    @Test
    public void silentLoginGivesTheTokenBack() throws Exception {
        AppDriver.loggedIn("provider-silent@example.com");
        PalmAuthRequest request = request("q1", true);
        provider().silentLogin(context(), "q1");
        AppDriver.waitFor(() -> request.result != null || request.errorCode != 0);
        assertEquals(request.errorMessage, 0, request.errorCode);
        assertFalse(new JSONObject(request.result.getString("token_info")).getString("access_token").isEmpty());

        AppDriver.server().expireAccessTokens();
        PalmAuthRequest expired = request("q2", false);
        provider().silentLogin(context(), "q2");
        AppDriver.waitFor(() -> expired.result != null || expired.errorCode != 0);
        assertTrue(new JSONObject(expired.result.getString("token_info")).getString("auth_code").startsWith("ac"));

        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        PalmAuthRequest offline = request("q3", false);
        provider().silentLogin(context(), "q3");
        assertEquals(40103, offline.errorCode);
    }

    @Test
    public void silentLogoutEndsTheSession() throws Exception {
        AppDriver.loggedIn("provider-logout@example.com");
        String refreshToken = AccountManager.Holder.INSTANCE.getRefreshToken(context());
        provider().silentLogout(context(), false);
        AppDriver.waitFor(() -> !provider().isLogged(context()));
        assertNull(provider().getAccountInfo(context(), false));
        Listener ended = new Listener();
        assertFalse(provider().refreshToken(context(), refreshToken, ended));
        assertEquals(40105, ended.code);
    }

    @Test
    public void bindPhoneDialogOpensTheBindingScreen() throws Exception {
        AppDriver.loggedIn("provider-bind@example.com");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        provider().showBindPhoneDialog(host);
        assertTrue(AppDriver.texts(host).contains(context().getString(R.string.sdk_text_bind_phone)));
        AppDriver.clickText(host, context().getString(R.string.sdk_text_bind));
        ShadowActivity.IntentForResult bind = shadowOf(host).peekNextStartedActivityForResult();
        assertEquals(BindingPhoneActivity.class.getName(), bind.intent.getComponent().getClassName());
        assertEquals(200, bind.requestCode);
    }

    /** The provider as the SDK gets it: XNManager loads PalmInitialize by name, whose static block registers it. */
    private static XNManager.AccountProvider provider() {
        return XNManager.getInstance().getAccountProvider();
    }

    private static PalmAuthRequest request(String id, boolean reqToken) {
        PalmAuthParam param = new PalmAuthParam();
        param.pkgName = "com.example.host";
        param.appid = "client-" + id;
        param.appSign = "host-sign";
        param.state = "state-" + id;
        param.reqToken = reqToken;
        PalmAuthRequest request = new PalmAuthRequest(id, param);
        PalmAuthManager.getInstance(context()).requests.put(id, request);
        return request;
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static class Listener implements PalmID.IPalmApiListener<String> {
        volatile String result;
        volatile int code;

        @Override
        public void onSuccess(String result) {
            this.result = result;
        }

        @Override
        public void onFailure(int code, String message) {
            this.code = code;
        }
    }
}
