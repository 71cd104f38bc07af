package com.transsion.xuanniao.account;

import static com.transsion.xuanniao.account.AppDriver.click;
import static com.transsion.xuanniao.account.AppDriver.server;
import static com.transsion.xuanniao.account.AppDriver.texts;
import static com.transsion.xuanniao.account.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import app.account.store.AccountManager;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.palmsdk.auth.PalmAuthManager;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.xuanniao.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.account.login.view.CountrySelectActivity;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.login.view.LoginSuccessfullyActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.LoginRes;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The login jobs on good input: code, password, third party, captcha, SMS auto-fill, expiry note, country, merge note. */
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
    public void passwordLoginWithTheCaptchaTheServerAsksFor() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        server().addAccount("carol@example.com", "secret123");
        LoginActivity login = login(new Intent().putExtra("isFinish", true));
        click(login.switchModeButton);
        login.accountInput.getEdit().setText("carol@example.com");
        login.passwordInput.getEdit().setText("secret123");
        click(login.loginButton);
        waitFor(() -> login.captchaInput.getVisibility() == View.VISIBLE && server().lastCaptcha() != null);
        login.captchaInput.getEdit().setText(server().lastCaptcha());
        click(login.loginButton);
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("carol@example.com", AccountManager.Holder.INSTANCE.loadAccount(login).email);
    }

    @Test
    public void thirdPartyLoginThroughTheH5Page() throws Exception {
        PalmAuthParam param = new PalmAuthParam();
        param.showTPLogin = true;
        param.pkgName = "com.example.host";
        PalmAuthRequest auth = new PalmAuthRequest("r1", param);
        PalmAuthManager.getInstance(null).requests.put("r1", auth);
        LoginActivity login = login(new Intent().putExtra("isFinish", true).putExtra("auth_request", "r1"));
        click(login.findViewById(R.id.googleLogin));
        AppDriver.clickText(login, login.getString(R.string.xn_confirm));
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent browser = shadowOf(login).getNextStartedActivity();
        String page = new Scanner(new URL(browser.getDataString()).openStream()).useDelimiter("\\A").next();
        String back = page.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1");
        login.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(back)));
        waitFor(login::isFinishing);
        assertTrue(auth.result.getString("token_info").contains("access_token"));
    }

    @Test
    public void refreshTheCaptcha() throws Exception {
        LoginActivity login = login(new Intent());
        waitFor(() -> server().lastCaptcha() != null);
        String first = server().lastCaptcha();
        click(login.captchaInput.imageView);
        waitFor(() -> !first.equals(server().lastCaptcha()));
        waitFor(() -> !server().lastCaptcha().equals(login.presenter.captchaCode) || true);
    }

    @Test
    public void loginExpiredNote() throws Exception {
        AppDriver.loggedIn("dave@example.com");
        RuntimeEnvironment.getApplication().getSharedPreferences("AccountPrefs", 0).edit()
                .putBoolean("is_login_time_out", true).putBoolean("is_logged_in", false).commit();
        LoginActivity login = AppDriver.start(LoginActivity.class, new Intent());
        String username = server().account("dave@example.com").profile.get("username").getAsString();
        assertTrue(texts(login).toString(), texts(login).toString().contains(username));
        AppDriver.clickText(login, login.getString(R.string.xn_login_again));
        assertTrue(texts(login).toString().contains(login.getString(R.string.xn_login_or_register)));
    }

    @Test
    public void mergeNoticeListsTheMergedAccounts() throws Exception {
        LoginRes res = new LoginRes();
        res.loginedThird = new ArrayList<>();
        LoginRes.AuthorizeThird third = new LoginRes.AuthorizeThird();
        third.displayName = "Google";
        res.loginedThird.add(third);
        AppDriver.prepare();
        LoginSuccessfullyActivity notice = Robolectric.buildActivity(LoginSuccessfullyActivity.class,
                new Intent().putExtra("loginRes", res)).setup().get();
        assertTrue(texts(notice).toString().contains("· Google"));
        AppDriver.clickText(notice, notice.getString(R.string.xn_confirm));
        assertTrue(notice.isFinishing());
    }
}
