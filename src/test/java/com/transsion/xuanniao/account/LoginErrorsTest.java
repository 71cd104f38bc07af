package com.transsion.xuanniao.account;

import static com.transsion.xuanniao.account.AppDriver.click;
import static com.transsion.xuanniao.account.AppDriver.server;
import static com.transsion.xuanniao.account.AppDriver.texts;
import static com.transsion.xuanniao.account.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import app.account.store.AccountManager;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The login screen's checks and the server's answers it handles: fields, agreement, wrong code, password, captcha, lock-out. */
@RunWith(RobolectricTestRunner.class)
public class LoginErrorsTest {

    private static LoginActivity login() throws Exception {
        LoginActivity login = AppDriver.start(LoginActivity.class, new Intent().putExtra("isFinish", true));
        waitFor(() -> AccountManager.Holder.INSTANCE.isKeyUploaded(login) && login.presenter.captchaTicket != null);
        return login;
    }

    /** Taps log in with a password and captcha, and waits for the new captcha the app asks for after an error. */
    private static void tryPassword(LoginActivity login, String password, String captcha) throws Exception {
        String ticket = login.presenter.captchaTicket;
        login.passwordInput.getEdit().setText(password);
        login.captchaInput.getEdit().setText(captcha);
        click(login.loginButton);
        waitFor(() -> !ticket.equals(login.presenter.captchaTicket));
    }

    private static String wrong(String code) {
        return (code.charAt(0) == '1' ? "2" : "1") + code.substring(1);
    }

    @Test
    public void formChecksAndTheAgreement() throws Exception {
        LoginActivity login = login();
        login.accountInput.getEdit().setText("ivy@example");
        assertFalse(login.smsCodeInput.getCodeView.isEnabled());
        login.accountInput.getEdit().setText("12345");
        assertFalse(login.smsCodeInput.getCodeView.isEnabled());
        login.accountInput.getEdit().setText("ivy@example.com");
        click(login.smsCodeInput.getCodeView);
        assertEquals(login.getString(R.string.xn_read_agreement), ShadowToast.getTextOfLatestToast());
        assertEquals(null, server().lastCode("ivy@example.com"));
        login.smsCodeInput.getEdit().setText("123");
        assertFalse(login.loginButton.isEnabled());
        login.smsCodeInput.getEdit().setText("123456");
        ShadowToast.reset();
        click(login.loginButton);
        assertEquals(login.getString(R.string.xn_read_agreement), ShadowToast.getTextOfLatestToast());
        click(login.switchModeButton);
        login.passwordInput.getEdit().setText("");
        assertFalse(login.loginButton.isEnabled());
    }

    @Test
    public void wrongCodeIsShown() throws Exception {
        LoginActivity login = login();
        login.agreementCheck.setChecked(true);
        login.accountInput.getEdit().setText("jan@example.com");
        click(login.smsCodeInput.getCodeView);
        waitFor(() -> server().lastCode("jan@example.com") != null);
        login.smsCodeInput.getEdit().setText(wrong(server().lastCode("jan@example.com")));
        click(login.loginButton);
        waitFor(() -> texts(login).contains(login.getString(R.string.xn_code_error)));
        assertFalse(login.isFinishing());
    }

    @Test
    public void wrongAccountPasswordCaptchaThenLockOut() throws Exception {
        server().addAccount("kim@example.com", "secret123");
        LoginActivity login = login();
        login.agreementCheck.setChecked(true);
        click(login.switchModeButton);
        login.accountInput.getEdit().setText("nobody@example.com");
        tryPassword(login, "secret123", "");
        assertTrue(texts(login).contains(login.getString(R.string.xn_account_pwd_error)));
        login.accountInput.getEdit().setText("kim@example.com");
        tryPassword(login, "secret123", wrong(server().lastCaptcha()));
        assertTrue(texts(login).contains(login.getString(R.string.xn_captcha_error)));
        for (int i = 0; i < 5; i++) {
            tryPassword(login, "wrong1234", server().lastCaptcha());
            assertTrue(texts(login).contains(login.getString(R.string.xn_account_pwd_error)));
        }
        login.captchaInput.getEdit().setText(server().lastCaptcha());
        login.passwordInput.getEdit().setText("secret123");
        click(login.loginButton);
        waitFor(() -> texts(login).toString().contains("Too many wrong passwords"));
        login.passwordInput.getEdit().setText("secret1234");
        assertFalse(login.loginButton.isEnabled());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("AccountPrefs", 0)
                .getLong("key_login_pwd_limit", 0) > System.currentTimeMillis());
    }

    @Test
    public void captchaWrongWhenGettingACodeShowsTheCaptcha() throws Exception {
        LoginActivity login = login();
        login.agreementCheck.setChecked(true);
        click(login.switchModeButton);
        login.accountInput.getEdit().setText("nobody@example.com");
        tryPassword(login, "secret123", "");
        click(login.switchModeButton);
        login.accountInput.getEdit().setText("ned@example.com");
        click(login.smsCodeInput.getCodeView);
        waitFor(() -> texts(login).contains(login.getString(R.string.xn_captcha_error)));
        waitFor(() -> login.captchaInput.getVisibility() == View.VISIBLE && login.presenter.captchaLimited);
        login.captchaInput.getEdit().setText(server().lastCaptcha());
        click(login.smsCodeInput.getCodeView);
        waitFor(() -> server().lastCode("ned@example.com") != null);
    }

    @Test
    public void tooManyCaptchasLockTheCaptchaWithACountdown() throws Exception {
        LoginActivity login = login();
        login.agreementCheck.setChecked(true);
        click(login.switchModeButton);
        login.accountInput.getEdit().setText("nobody@example.com");
        tryPassword(login, "secret123", "");
        String limited = login.getString(R.string.xn_frequent_count, "");
        for (int i = 0; i < 20 && !texts(login).toString().contains(limited); i++) {
            String ticket = login.presenter.captchaTicket;
            click(login.captchaInput.imageView);
            waitFor(() -> !ticket.equals(login.presenter.captchaTicket) || texts(login).toString().contains(limited));
        }
        assertTrue(texts(login).toString().contains(limited + "09:"));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("AccountPrefs", 0)
                .getLong("key_captcha_limit_login", 0) > System.currentTimeMillis());
    }

    @Test
    public void fiveWrongCodesLimitCodeLogin() throws Exception {
        LoginActivity login = login();
        login.agreementCheck.setChecked(true);
        login.accountInput.getEdit().setText("liv@example.com");
        click(login.smsCodeInput.getCodeView);
        waitFor(() -> server().lastCode("liv@example.com") != null);
        login.smsCodeInput.getEdit().setText(wrong(server().lastCode("liv@example.com")));
        for (int i = 0; i < 5; i++) {
            String ticket = String.valueOf(login.presenter.captchaTicket);
            click(login.loginButton);
            waitFor(() -> !ticket.equals(String.valueOf(login.presenter.captchaTicket)));
        }
        assertFalse(login.codeHelpTips.isShown());
        login.smsCodeInput.getEdit().setText(server().lastCode("liv@example.com"));
        click(login.loginButton);
        waitFor(() -> login.codeHelpTips.isShown());
        assertTrue(texts(login).contains(login.getString(R.string.xn_code_error)));
        assertFalse(login.isFinishing());
    }

    @Test
    public void frozenAccountShowsTheTimeLeft() throws Exception {
        server().addAccount("fox@example.com", "secret123");
        server().freeze("fox@example.com", System.currentTimeMillis() + 630000);
        LoginActivity login = login();
        login.agreementCheck.setChecked(true);
        click(login.switchModeButton);
        login.accountInput.getEdit().setText("fox@example.com");
        login.passwordInput.getEdit().setText("secret123");
        click(login.loginButton);
        waitFor(() -> texts(login).toString().contains("Account locked. Try again in 10 min"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void thirdPartyPageThatFailsShowsAToast() throws Exception {
        LoginActivity login = login();
        login.thirdType = 2;
        login.thirdToken = "token";
        login.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("palmid://auth?status=0")));
        assertEquals(login.getString(R.string.xn_net_unavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginBeforeTheKeyIsUploadedUploadsItThenLogsIn() throws Exception {
        LoginActivity login = login();
        login.agreementCheck.setChecked(true);
        login.accountInput.getEdit().setText("lee@example.com");
        click(login.smsCodeInput.getCodeView);
        waitFor(() -> server().lastCode("lee@example.com") != null);
        login.smsCodeInput.getEdit().setText(server().lastCode("lee@example.com"));
        AccountManager.Holder.INSTANCE.setKeyUploaded(login, false);
        click(login.loginButton);
        waitFor(login::isFinishing);
        assertEquals("lee@example.com", AccountManager.Holder.INSTANCE.loadAccount(login).email);
    }

    @Test
    public void loginExpiredNoteLaterOrLogOut() throws Exception {
        AppDriver.loggedIn("max@example.com");
        RuntimeEnvironment.getApplication().getSharedPreferences("AccountPrefs", 0).edit()
                .putBoolean("is_logged_in", false).putBoolean("is_login_time_out", true).commit();
        LoginActivity later = AppDriver.start(LoginActivity.class, new Intent());
        AppDriver.clickText(later, later.getString(R.string.xn_not_now));
        assertTrue(later.isFinishing());
        LoginActivity out = AppDriver.start(LoginActivity.class, new Intent());
        AppDriver.clickText(out, out.getString(R.string.xn_logout));
        assertTrue(out.isFinishing());
        assertEquals(null, AccountManager.Holder.INSTANCE.loadAccount(out));
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("AccountPrefs", 0)
                .getBoolean("is_login_time_out", true));
        assertTrue(shadowOf(out).getResultCode() != android.app.Activity.RESULT_OK);
    }
}
