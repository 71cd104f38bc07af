package com.transsion.xuanniao.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.widget.ListView;
import app.account.store.AccountManager;
import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.palmsdk.auth.PalmAuthManager;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.xuanniao.account.auth.view.PalmAuthActivity;
import com.transsion.xuanniao.account.auth.view.PalmAuthActivity2;
import com.transsion.xuanniao.account.auth.view.PalmPrevActivity;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The OAuth screens as the account SDK opens them for another app (J48–J50). */
@RunWith(RobolectricTestRunner.class)
public class OAuthTest {

    @Test
    public void authorizeGivesTheCodeAndTheToken() throws Exception {
        AppDriver.loggedIn("oauth-authorize@example.com");
        JSONObject code = tokenInfo(authorize(request("a1", null, false)));
        assertTrue(code.getString("auth_code").startsWith("ac"));
        JSONObject token = tokenInfo(authorize(request("a2", null, true)));
        assertFalse(token.getString("access_token").isEmpty());
        assertEquals(7200, token.getInt("expires_in"));
    }

    @Test
    public void authorizeChecksStateNetworkAndCancel() throws Exception {
        AppDriver.loggedIn("oauth-checks@example.com");
        // the server echoes the state sent; a different expected state must be refused
        PalmAuthParam expecting = new PalmAuthParam() {
            @Override
            public String getState() {
                return "expected";
            }
        };
        expecting.appid = "client-c2";
        expecting.state = "sent";
        PalmAuthRequest refused = register(new PalmAuthRequest("c2", expecting));
        authorize(refused);
        assertEquals(40104, refused.errorCode);
        assertEquals("state data error", refused.errorMessage);

        PalmAuthRequest back = request("c3", null, false);
        PalmAuthActivity screen = AppDriver.start(PalmAuthActivity.class, intent(PalmAuthActivity.class, back));
        screen.onBackPressed();
        assertTrue(back.cancelled);

        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        PalmAuthRequest offline = authorize(request("c4", null, false));
        assertEquals(40103, offline.errorCode);
    }

    @Test
    public void expiredTokenIsRefreshedOrTheLoginScreenTakesOver() throws Exception {
        AppDriver.loggedIn("oauth-expired@example.com");
        String token = AccountManager.Holder.INSTANCE.getToken(context());
        AppDriver.server().expireAccessTokens();
        JSONObject code = tokenInfo(authorize(request("e1", null, false)));
        assertTrue(code.getString("auth_code").startsWith("ac"));
        assertNotEquals(token, AccountManager.Holder.INSTANCE.getToken(context()));

        // a refresh token the server no longer knows ends the login: the login screen takes the request over
        AccountManager.Holder.INSTANCE.saveToken(context(), "dead", "dead");
        PalmAuthRequest request = request("e2", null, false);
        PalmAuthActivity screen = AppDriver.start(PalmAuthActivity.class, intent(PalmAuthActivity.class, request));
        AppDriver.waitFor(screen::isFinishing);
        LoginActivity login = (LoginActivity) AppDriver.next();
        assertEquals("e2", login.getIntent().getStringExtra("auth_request"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void notLoggedInGoesThroughTheLoginScreen() throws Exception {
        PalmAuthRequest request = request("n1", null, false);
        Activity screen = AppDriver.start(PalmAuthActivity.class, intent(PalmAuthActivity.class, request));
        assertTrue(screen.isFinishing());
        LoginActivity login = (LoginActivity) AppDriver.next();
        assertEquals("n1", login.getIntent().getStringExtra("auth_request"));
        AppDriver.loginByCode(login, "oauth-login@example.com");
        assertFalse(new JSONObject(request.result.getString("token_info")).getString("access_token").isEmpty());
    }

    @Test
    @Config(qualifiers = "h640dp") // a phone's height: the three scope rows fit below the action bar
    public void consentScreenShowsTheScopes() throws Exception {
        AppDriver.loggedIn("oauth-consent@example.com");
        PackageInfo host = new PackageInfo();
        host.packageName = "com.example.host";
        host.applicationInfo = new ApplicationInfo();
        host.applicationInfo.packageName = host.packageName;
        host.applicationInfo.nonLocalizedLabel = "Host App";
        shadowOf(context().getPackageManager()).installPackage(host);
        PalmAuthRequest allowed = request("s1", "profile email phone", true);
        AppDriver.start(PalmAuthActivity.class, intent(PalmAuthActivity.class, allowed));
        PalmAuthActivity2 consent = (PalmAuthActivity2) waitNext();
        assertTrue(AppDriver.texts(consent).containsAll(List.of("Host App requests access to your account", "profile", "email")));
        // the user leaves the e-mail out; scrolling then reuses its row for the phone
        ListView scopes = consent.findViewById(R.id.listView);
        AppDriver.click(scopes.getChildAt(1).findViewById(R.id.cbChecked));
        scopes.getAdapter().getView(2, scopes.getChildAt(1), scopes);
        assertFalse(consent.consentRequest.scopes.get(1).selected);
        AppDriver.click(consent.findViewById(R.id.btn_agree));
        AppDriver.waitFor(() -> allowed.result != null || allowed.errorCode != 0);
        assertFalse(tokenInfo(allowed).getString("access_token").isEmpty());

        PalmAuthRequest denied = request("s2", "phone", false);
        AppDriver.start(PalmAuthActivity.class, intent(PalmAuthActivity.class, denied));
        PalmAuthActivity2 second = (PalmAuthActivity2) waitNext();
        AppDriver.click(second.findViewById(R.id.btn_reject));
        assertTrue(denied.cancelled && second.isFinishing());
    }

    @Test
    public void previewContinuesOrSwitchesAccount() throws Exception {
        AppDriver.loggedIn("oauth-preview@example.com");
        AppDriver.server().account("oauth-preview@example.com").profile.addProperty("nickname", "Preview Name");
        PalmAuthRequest request = request("p1", null, true);
        PalmPrevActivity preview = AppDriver.start(PalmPrevActivity.class, intent(PalmPrevActivity.class, request));
        AppDriver.waitFor(() -> AppDriver.texts(preview).contains("Preview Name"));
        AppDriver.click(preview.findViewById(R.id.btnLoginNow));
        AppDriver.waitFor(() -> request.result != null || request.errorCode != 0);
        assertFalse(tokenInfo(request).getString("access_token").isEmpty());

        PalmAuthRequest switching = request("p2", null, false);
        PalmPrevActivity other = AppDriver.start(PalmPrevActivity.class, intent(PalmPrevActivity.class, switching));
        context().getSharedPreferences("AccountPrefs", 0).edit().remove("key_login_count").commit(); // a minute later
        AppDriver.click(other.findViewById(R.id.tvSwitchAcc));
        LoginActivity login = (LoginActivity) AppDriver.next();
        assertEquals("p2", login.getIntent().getStringExtra("auth_request"));
        AppDriver.loginByCode(login, "oauth-switched@example.com");
        String username = AppDriver.server().account("oauth-switched@example.com").profile.get("username").getAsString();
        assertEquals(username, new JSONObject(switching.result.getString("user_info")).getString("userName"));
    }

    /** Opens the authorize screen for the request and waits for its outcome. */
    private static PalmAuthRequest authorize(PalmAuthRequest request) throws Exception {
        AppDriver.start(PalmAuthActivity.class, intent(PalmAuthActivity.class, request));
        AppDriver.waitFor(() -> request.result != null || request.errorCode != 0 || request.cancelled);
        return request;
    }

    private static JSONObject tokenInfo(PalmAuthRequest request) throws Exception {
        assertEquals(request.errorMessage, 0, request.errorCode);
        return new JSONObject(request.result.getString("token_info"));
    }

    private static Activity waitNext() throws Exception {
        Activity[] next = new Activity[1];
        AppDriver.waitFor(() -> {
            try {
                return (next[0] = AppDriver.next()) != null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return next[0];
    }

    /** The request the host app's SDK keeps under its id, as PalmAuthManager holds it. */
    private static PalmAuthRequest request(String id, String scope, boolean reqToken) {
        PalmAuthParam param = new PalmAuthParam();
        param.pkgName = "com.example.host";
        param.appid = "client-" + id;
        param.appSign = "host-sign";
        param.redirectUri = "https://host.example/callback";
        param.scope = scope;
        param.state = "state-" + id;
        param.reqToken = reqToken;
        return register(new PalmAuthRequest(id, param));
    }

    private static PalmAuthRequest register(PalmAuthRequest request) {
        PalmAuthManager.getInstance(context()).requests.put(request.authRequestId, request);
        return request;
    }

    /** The intent the SDK builds to open a screen for a pending request. */
    private static Intent intent(Class<?> screen, PalmAuthRequest request) {
        return new Intent(context(), screen).putExtra("auth_request", request.authRequestId);
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
