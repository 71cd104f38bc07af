package com.transsion.xuanniao.account;

import static com.transsion.xuanniao.account.AppDriver.click;
import static com.transsion.xuanniao.account.AppDriver.server;
import static com.transsion.xuanniao.account.AppDriver.texts;
import static com.transsion.xuanniao.account.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import account.util.AccountUtils;
import app.account.store.AccountManager;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.palmsdk.auth.PalmAuthManager;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.xuanniao.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.account.login.view.CountrySelectActivity;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;
import java.net.URL;
import java.util.Scanner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The login jobs on good input: code, password, third party, captcha, SMS auto-fill, expiry note, country. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static LoginActivity login(Intent intent) throws Exception {
        LoginActivity login = AppDriver.start(LoginActivity.class, intent);
        login.agreementCheck.setChecked(true);
        return login;
    }

    @Test
    public void codeLoginWithoutIsFinishOpensTheAccountCentre() throws Exception {
        LoginActivity login = login(new Intent().putExtra("source", "Settings"));
        assertTrue(texts(login).contains(login.getString(R.string.xn_login_or_register)));
        login.accountInput.getEdit().setText("bob@example.com");
        click(login.smsCodeInput.getCodeView);
        waitFor(() -> server().lastCode("bob@example.com") != null);
        waitFor(() -> login.smsCodeInput.counting);
        assertEquals(login.getString(R.string.xn_sent), ShadowToast.getTextOfLatestToast());
        login.smsCodeInput.getEdit().setText(server().lastCode("bob@example.com"));
        click(login.loginButton);
        waitFor(login::isFinishing);
        AccountRes saved = AccountManager.Holder.INSTANCE.loadAccount(login);
        assertEquals("bob@example.com", saved.email);
        assertTrue(AccountManager.Holder.INSTANCE.getToken(login).length() > 0);
        Activity centre = AppDriver.next();
        assertTrue(centre instanceof UserCenterActivity);
        waitFor(() -> texts(centre).contains("OK"));
        AppDriver.clickText(centre, "OK");
        waitFor(() -> texts(centre).toString().contains(saved.username));
    }

    @Test
    public void countryChosenThenPhoneCodeFilledFromTheSms() throws Exception {
        LoginActivity login = login(new Intent().putExtra("isFinish", true));
        login.accountInput.getEdit().setText("7700900123");
        click(login.accountInput.ccView);
        ShadowActivity.IntentForResult request = shadowOf(login).peekNextStartedActivityForResult();
        CountrySelectActivity countries = (CountrySelectActivity) AppDriver.next();
        RecyclerView list = countries.findViewById(R.id.listView2);
        countries.searchInput.setText("United Kingdom");
        waitFor(() -> list.getChildCount() == 1);
        click(list.getChildAt(0));
        shadowOf(login).receiveResult(request.intent, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        assertEquals("+44", login.accountInput.ccView.getText().toString());
        click(login.smsCodeInput.getCodeView);
        waitFor(() -> server().lastCode("44-7700900123") != null);
        Bundle extras = new Bundle();
        extras.putParcelable("com.google.android.gms.auth.api.phone.EXTRA_STATUS", new Status(CommonStatusCodes.SUCCESS));
        extras.putString("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE",
                "Your code is " + server().lastCode("44-7700900123") + " FA+9qCX9VSu");
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.google.android.gms.auth.api.phone.SMS_RETRIEVED").putExtras(extras));
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("44-7700900123", AccountManager.Holder.INSTANCE.loadAccount(login).phone);
    }

    @Test
    public void freshDeviceSendsItsDialCodeAndFindsThePickedCountryAgain() throws Exception {
        LoginActivity login = login(new Intent().putExtra("isFinish", true));
        assertEquals("+1", login.accountInput.ccView.getText().toString());
        login.accountInput.getEdit().setText("2025550123");
        click(login.smsCodeInput.getCodeView);
        waitFor(() -> server().lastCode("1-2025550123") != null);
        AppDriver.pickCountry(login, login.accountInput.ccView, "Ghana");
        click(login.accountInput.ccView);
        CountrySelectActivity countries = (CountrySelectActivity) AppDriver.next();
        RecyclerView list = countries.findViewById(R.id.listView2);
        countries.searchInput.setText("880");
        waitFor(() -> list.getChildCount() == 1);
        assertTrue(texts(countries).contains("Bangladesh"));
    }

    @Test
    public void passwordLogin() throws Exception {
        server().addAccount("carol@example.com", "secret123");
        LoginActivity login = login(new Intent().putExtra("isFinish", true));
        click(login.switchModeButton);
        login.accountInput.getEdit().setText("carol@example.com");
        login.passwordInput.getEdit().setText("secret123");
        // a host app's own loading layout (its XNLoginUI loading_res) is what the loading dialog shows
        login.uiConfig = new LoginActivity.LoginUiConfig(true, true, 0, R.layout.xn_item_option, false, 0, 0, 0, 0, 0, 0);
        click(login.loginButton);
        assertTrue(login.promptDialog.findViewById(R.id.optionItem) != null);
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("carol@example.com", AccountManager.Holder.INSTANCE.loadAccount(login).email);
    }

    /** A host app asks for a login with the third-party buttons; the tapped one asks the browser for its H5 page. */
    private static LoginActivity tapThirdParty(String id, int button) throws Exception {
        PalmAuthParam param = new PalmAuthParam();
        param.showTPLogin = true;
        param.pkgName = RuntimeEnvironment.getApplication().getPackageName();
        PalmAuthManager.getInstance(null).requests.put(id, new PalmAuthRequest(id, param));
        LoginActivity login = login(new Intent().putExtra("isFinish", true).putExtra("auth_request", id));
        click(login.findViewById(button));
        AppDriver.clickText(login, login.getString(R.string.xn_confirm));
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return login;
    }

    /** Google through the H5 page the browser shows. */
    private static PalmAuthRequest googleLogin(String id) throws Exception {
        LoginActivity login = tapThirdParty(id, R.id.googleLogin);
        PalmAuthRequest auth = login.authRequest;
        Intent browser = shadowOf(login).getNextStartedActivity();
        String page = new Scanner(new URL(browser.getDataString()).openStream()).useDelimiter("\\A").next();
        login.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1"))));
        waitFor(login::isFinishing);
        return auth;
    }

    @Test
    @Config(qualifiers = "ru")
    public void aRussianDeviceOffersVkInPlaceOfLine() throws Exception {
        LoginActivity login = tapThirdParty("r4", R.id.otherLogin);
        ImageView vk = login.findViewById(R.id.otherLogin);
        assertEquals(R.drawable.xn_vk_bg, shadowOf(vk.getDrawable()).getCreatedFromResId());
        assertTrue(shadowOf(login).getNextStartedActivity().getDataString().contains("authType=8"));
    }

    @Test
    public void thirdPartyLoginRegistersThenLogsInTheSameAccount() throws Exception {
        PalmAuthRequest first = googleLogin("r1");
        assertTrue(first.result.getString("token_info").contains("access_token"));
        String user = first.result.getString("user_info");
        AccountUtils.logout(RuntimeEnvironment.getApplication());
        assertEquals(user, googleLogin("r3").result.getString("user_info"));
    }

    @Test
    public void captchaAskedForAfterAWrongPasswordIsRefreshedAndAccepted() throws Exception {
        server().addAccount("erin@example.com", "secret123");
        LoginActivity login = login(new Intent().putExtra("isFinish", true));
        click(login.switchModeButton);
        login.accountInput.getEdit().setText("erin@example.com");
        login.passwordInput.getEdit().setText("wrong1234");
        waitFor(() -> login.presenter.captchaTicket != null);
        String first = login.presenter.captchaTicket;
        click(login.loginButton);
        waitFor(() -> login.captchaInput.getVisibility() == View.VISIBLE && !first.equals(login.presenter.captchaTicket));
        String ticket = login.presenter.captchaTicket;
        Object image = login.captchaInput.imageView.getDrawable();
        click(login.captchaInput.imageView);
        waitFor(() -> !ticket.equals(login.presenter.captchaTicket));
        assertTrue(image != login.captchaInput.imageView.getDrawable());
        login.captchaInput.getEdit().setText(server().lastCaptcha());
        login.passwordInput.getEdit().setText("secret123");
        click(login.loginButton);
        waitFor(login::isFinishing);
        assertEquals("erin@example.com", AccountManager.Holder.INSTANCE.loadAccount(login).email);
    }

    @Test
    public void loginExpiredNoteThenLogInAgain() throws Exception {
        AppDriver.loggedIn("dave@example.com");
        RuntimeEnvironment.getApplication().getSharedPreferences("AccountPrefs", 0).edit().putBoolean("is_logged_in", false)
                .remove("key_login_count").putBoolean("is_login_time_out", true).putLong("login_time_out", 1767268800000L).commit();
        LoginActivity login = AppDriver.start(LoginActivity.class, new Intent());
        String username = server().account("dave@example.com").profile.get("username").getAsString();
        String note = texts(login).toString();
        assertTrue(note, note.contains(username) && note.contains("2026-01-01"));
        AppDriver.clickText(login, login.getString(R.string.xn_login_again));
        assertTrue(texts(login).contains(login.getString(R.string.xn_login_again_by_code, username)));
        assertEquals(null, AccountManager.Holder.INSTANCE.loadAccount(login));
        AppDriver.loginByCode(login, "dave@example.com");
        assertEquals(username, AccountManager.Holder.INSTANCE.loadAccount(login).username);
    }

    @Test
    public void entryForAHostAppShowsItAndBackCancels() throws Exception {
        PalmAuthParam param = new PalmAuthParam();
        param.pkgName = RuntimeEnvironment.getApplication().getPackageName();
        PalmAuthRequest auth = new PalmAuthRequest("r2", param);
        PalmAuthManager.getInstance(null).requests.put("r2", auth);
        LoginActivity login = login(new Intent().putExtra("isFinish", true).putExtra("auth_request", "r2"));
        assertEquals(View.VISIBLE, login.findViewById(R.id.rlAuthorize).getVisibility());
        login.onBackPressed();
        assertTrue(auth.cancelled && login.isFinishing());
        AppDriver.loggedIn("fay@example.com");
        LoginActivity again = AppDriver.start(LoginActivity.class, new Intent().putExtra("isFinish", true));
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }

    @Test
    public void noNetworkDialogLeadsToTheSettings() throws Exception {
        LoginActivity login = login(new Intent());
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        login.accountInput.getEdit().setText("gus@example.com");
        click(login.smsCodeInput.getCodeView);
        assertTrue(texts(login).contains(login.getString(R.string.xn_no_net)));
        AppDriver.clickText(login, login.getString(R.string.xn_set_net));
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(login).getNextStartedActivity().getAction());
    }
}
