package com.transsion.xuanniao.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import app.account.store.AccountManager;
import com.transsion.xuanniao.account.center.view.SafeCenterActivity;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.pwd.view.SelectResetMethodActivity;
import com.transsion.xuanniao.account.pwd.view.SetPwdActivity;
import com.transsion.xuanniao.account.pwd.view.SettingVerifyPwdActivity;
import com.transsion.xuanniao.account.pwd.view.VerifyPwdActivity;
import com.transsion.xuanniao.account.verify.view.VerifyEmailActivity;
import com.transsion.xuanniao.account.verify.view.VerifyPhoneActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Forgot, set, reset and change the password, and the password check before a security operation. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    @Test
    public void forgotPasswordByEmailSetsANewOneThatLogsIn() throws Exception {
        AppDriver.server().addAccount("reset1@example.com", "Old12345");
        LoginActivity login = AppDriver.start(LoginActivity.class, new Intent().putExtra("isFinish", true));
        AppDriver.click(login.forgotPwdView);
        SelectResetMethodActivity select = (SelectResetMethodActivity) AppDriver.next();
        AppDriver.click(select.findViewById(R.id.emailButton));
        VerifyEmailActivity verify = (VerifyEmailActivity) AppDriver.next();
        AppDriver.waitFor(() -> verify.presenter.captchaTicket != null);
        verify.emailInput.getEdit().setText("reset1@example.com");
        verify.captchaInput.getEdit().setText(AppDriver.server().lastCaptcha());
        AppDriver.click(verify.smsCodeInput.getCodeView);
        AppDriver.waitFor(() -> AppDriver.server().lastCode("reset1@example.com") != null);
        verify.smsCodeInput.getEdit().setText(AppDriver.server().lastCode("reset1@example.com"));
        AppDriver.click(verify.findViewById(R.id.next));
        AppDriver.waitFor(verify::isFinishing);
        AppDriver.returnTo(select, verify);
        savePassword(select, "New12345");
        AppDriver.returnTo(login, select);
        assertEquals("Password reset", ShadowToast.getTextOfLatestToast());
        assertEquals("reset1@example.com", login.accountInput.getText());

        AppDriver.click(login.switchModeButton);
        login.agreementCheck.setChecked(true);
        login.passwordInput.getEdit().setText("New12345");
        AppDriver.click(login.loginButton);
        AppDriver.waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void forgotPasswordByPhoneSetsANewOne() throws Exception {
        AppDriver.server().addAccount("234-8031000007", "Old12345");
        SelectResetMethodActivity select = AppDriver.start(SelectResetMethodActivity.class, new Intent());
        AppDriver.click(select.findViewById(R.id.phoneButton));
        VerifyPhoneActivity verify = (VerifyPhoneActivity) AppDriver.next();
        AppDriver.waitFor(() -> verify.presenter.captchaTicket != null);
        AppDriver.pickCountry(verify, verify.phoneInput.ccView, "Nigeria");
        verify.phoneInput.getEdit().setText("8031000007");
        verify.captchaInput.getEdit().setText(AppDriver.server().lastCaptcha());
        AppDriver.click(verify.smsCodeInput.getCodeView);
        AppDriver.waitFor(() -> AppDriver.server().lastCode("234-8031000007") != null);
        verify.smsCodeInput.getEdit().setText(AppDriver.server().lastCode("234-8031000007"));
        AppDriver.click(verify.findViewById(R.id.next));
        AppDriver.waitFor(verify::isFinishing);
        assertEquals("234-8031000007", shadowOf(verify).getResultIntent().getStringExtra("phone"));
        AppDriver.returnTo(select, verify);
        savePassword(select, "New12345");
        assertEquals("8031000007", shadowOf(select).getResultIntent().getStringExtra("phone"));
        assertEquals("New12345", AppDriver.server().account("234-8031000007").password);
    }

    @Test
    public void withoutAPasswordTheSecurityCentreAsksToSetOne() throws Exception {
        AppDriver.loggedIn("first1@example.com");
        SafeCenterActivity centre = AppDriver.start(SafeCenterActivity.class, new Intent());
        assertTrue(AppDriver.texts(centre).contains("Set password"));
        AppDriver.click(centre.findViewById(R.id.pwdL));
        assertTrue(AppDriver.texts(centre).contains("No password set"));
        AppDriver.clickText(centre, "Set now");
        savePassword(centre, "First123");
        assertTrue(AppDriver.texts(centre).contains("Change password"));
        assertTrue(AccountManager.Holder.INSTANCE.loadAccount(centre).existPassword);
        assertEquals("First123", AppDriver.server().account("first1@example.com").password);
    }

    @Test
    public void changesThePasswordAfterTypingTheOldOne() throws Exception {
        AppDriver.server().addAccount("change1@example.com", "Old12345");
        AppDriver.loggedIn("change1@example.com");
        SafeCenterActivity centre = AppDriver.start(SafeCenterActivity.class, new Intent());
        AppDriver.click(centre.findViewById(R.id.pwdL));
        VerifyPwdActivity verify = (VerifyPwdActivity) AppDriver.next();
        assertEquals("CP", verify.getIntent().getStringExtra("source"));
        verify.passwordInput.getEdit().setText("Old12345");
        AppDriver.click(verify.findViewById(R.id.next));
        AppDriver.waitFor(verify::isFinishing);
        AppDriver.returnTo(centre, verify);
        SetPwdActivity set = (SetPwdActivity) AppDriver.next();
        assertTrue(set.presenter.isChangePwd);
        set.newPwdInput.getEdit().setText("Changed123");
        set.confirmPwdInput.getEdit().setText("Changed123");
        AppDriver.click(set.findViewById(R.id.savePwdBtn));
        AppDriver.waitFor(set::isFinishing);
        assertEquals("Changed123", AppDriver.server().account("change1@example.com").password);
    }

    @Test
    public void factoryResetAsksForThePasswordOnlyWhenThereIsOne() throws Exception {
        SettingVerifyPwdActivity noAccount = AppDriver.start(SettingVerifyPwdActivity.class, new Intent());
        assertTrue(AppDriver.texts(noAccount).contains("Restore factory settings"));
        AppDriver.clickText(noAccount, "Cancel");
        assertTrue(noAccount.isFinishing());

        AppDriver.server().addAccount("factory1@example.com", "Pass1234");
        AppDriver.loggedIn("factory1@example.com");
        SettingVerifyPwdActivity check = AppDriver.start(SettingVerifyPwdActivity.class, new Intent());
        assertTrue(check.promptDialog == null);
        check.passwordInput.getEdit().setText("Pass1234");
        AppDriver.click(check.findViewById(R.id.next));
        AppDriver.waitFor(() -> check.promptDialog != null && check.promptDialog.isShowing());
        AppDriver.clickText(check, "Clear all");
        assertFalse(check.promptDialog.isShowing());
        assertTrue(check.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
    }

    @Test
    public void wrongPasswordsAreRefusedThenLockedOut() throws Exception {
        AppDriver.server().addAccount("wrong1@example.com", "Pass1234");
        AppDriver.loggedIn("wrong1@example.com");
        VerifyPwdActivity verify = AppDriver.start(VerifyPwdActivity.class,
                new Intent().putExtra("operation", R.string.xn_pwd_change).putExtra("accountId", "xn"));
        verify.passwordInput.getEdit().setText("Wrong1234");
        AppDriver.click(verify.findViewById(R.id.next));
        AppDriver.waitFor(() -> verify.errorView.isShown());
        assertTrue(AppDriver.texts(verify).contains("Incorrect password"));
        for (int i = 0; i < 5; i++) {
            AppDriver.click(verify.findViewById(R.id.next));
            AppDriver.waitFor(() -> verify.errorView.isShown());
        }
        assertTrue(AppDriver.texts(verify).toString().contains("Too many wrong passwords"));
        assertFalse(verify.findViewById(R.id.next).isEnabled());
        assertFalse(verify.isFinishing());

        VerifyPwdActivity again = AppDriver.start(VerifyPwdActivity.class, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(again.findViewById(R.id.next).isEnabled());
    }

    @Test
    public void newPasswordsMustMatchAndBeStrong() throws Exception {
        AppDriver.loggedIn("weak1@example.com");
        SetPwdActivity set = AppDriver.start(SetPwdActivity.class, new Intent());
        set.newPwdInput.getEdit().setText("Abcd1234");
        set.confirmPwdInput.getEdit().setText("Abcd12345");
        AppDriver.click(set.findViewById(R.id.savePwdBtn));
        assertTrue(AppDriver.texts(set).contains("The passwords do not match"));
        assertFalse(set.findViewById(R.id.savePwdBtn).isEnabled());

        set.newPwdInput.getEdit().setText("abcdefgh");
        set.confirmPwdInput.getEdit().setText("abcdefgh");
        AppDriver.click(set.findViewById(R.id.savePwdBtn));
        AppDriver.waitFor(() -> "Password too weak".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(set.isFinishing());
        assertEquals(null, AppDriver.server().account("weak1@example.com").password);
    }

    @Test
    public void resetByPhoneRefusesAMalformedNumberAndAWrongCode() throws Exception {
        AppDriver.server().addAccount("234-8031000008", "Old12345");
        VerifyPhoneActivity verify = AppDriver.start(VerifyPhoneActivity.class, new Intent());
        AppDriver.waitFor(() -> verify.presenter.captchaTicket != null);
        AppDriver.pickCountry(verify, verify.phoneInput.ccView, "Nigeria");
        verify.phoneInput.getEdit().setText("80310");
        verify.captchaInput.getEdit().setText(AppDriver.server().lastCaptcha());
        verify.smsCodeInput.getEdit().setText("123456");
        assertFalse(verify.smsCodeInput.getCodeView.isEnabled());
        assertFalse(verify.findViewById(R.id.next).isEnabled());

        verify.phoneInput.getEdit().setText("8031000008");
        AppDriver.click(verify.smsCodeInput.getCodeView);
        AppDriver.waitFor(() -> AppDriver.server().lastCode("234-8031000008") != null);
        String code = AppDriver.server().lastCode("234-8031000008");
        verify.smsCodeInput.getEdit().setText(code.equals("000000") ? "111111" : "000000");
        AppDriver.click(verify.findViewById(R.id.next));
        AppDriver.waitFor(() -> AppDriver.texts(verify).contains("Incorrect verification code"));
        assertFalse(verify.isFinishing());
    }

    @Test
    public void resetByEmailOfAnUnknownAccountOffersToGoBack() throws Exception {
        SelectResetMethodActivity select = AppDriver.start(SelectResetMethodActivity.class, new Intent());
        AppDriver.click(select.findViewById(R.id.emailButton));
        VerifyEmailActivity verify = (VerifyEmailActivity) AppDriver.next();
        AppDriver.waitFor(() -> verify.presenter.captchaTicket != null);
        verify.emailInput.getEdit().setText("nobody1@example.com");
        verify.captchaInput.getEdit().setText(AppDriver.server().lastCaptcha());
        AppDriver.click(verify.smsCodeInput.getCodeView);
        AppDriver.waitFor(() -> verify.findViewById(R.id.notExistSuffix).isShown());
        AppDriver.click(verify.findViewById(R.id.notExistSuffix));
        AppDriver.returnTo(select, verify);
        assertTrue(select.isFinishing());
    }

    @Test
    public void resetWhileLoggedInAcceptsOnlyTheAccountsEmail() throws Exception {
        AppDriver.loggedIn("mine1@example.com");
        VerifyEmailActivity verify = AppDriver.start(VerifyEmailActivity.class, new Intent());
        AppDriver.waitFor(() -> verify.presenter.captchaTicket != null);
        verify.emailInput.getEdit().setText("other1@example.com");
        verify.captchaInput.getEdit().setText(AppDriver.server().lastCaptcha());
        AppDriver.click(verify.smsCodeInput.getCodeView);
        assertTrue(AppDriver.texts(verify).contains("Invalid email"));
        assertEquals(null, AppDriver.server().lastCode("other1@example.com"));

        // logged in with no account kept on this device: the server's check of the code decides
        AccountManager.Holder.INSTANCE.clearAccount(verify);
        verify.emailInput.getEdit().setText("mine1@example.com");
        String before = AppDriver.server().lastCode("mine1@example.com");
        AppDriver.click(verify.smsCodeInput.getCodeView);
        AppDriver.waitFor(() -> !before.equals(AppDriver.server().lastCode("mine1@example.com")));
        verify.smsCodeInput.getEdit().setText(AppDriver.server().lastCode("mine1@example.com"));
        AppDriver.click(verify.findViewById(R.id.next));
        AppDriver.waitFor(verify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
    }

    @Test
    public void resetWithAnExpiredTicketIsRefused() throws Exception {
        AppDriver.server().addAccount("stale1@example.com", "Old12345");
        SetPwdActivity set = AppDriver.start(SetPwdActivity.class, new Intent().putExtra("isReset", true)
                .putExtra("email", "stale1@example.com").putExtra("ticket", "t1").putExtra("verification_code", "123456"));
        set.newPwdInput.getEdit().setText("New12345");
        set.confirmPwdInput.getEdit().setText("New12345");
        AppDriver.click(set.findViewById(R.id.savePwdBtn));
        AppDriver.waitFor(() -> set.formatView.formatAdapter.selectedIndex == 0);
        assertFalse(set.findViewById(R.id.savePwdBtn).isEnabled());
        assertFalse(set.isFinishing());
        assertEquals("Old12345", AppDriver.server().account("stale1@example.com").password);
    }

    /** Types a new password twice on the set-password screen the app opened, saves it, and returns. */
    private static void savePassword(Activity from, String password) throws Exception {
        SetPwdActivity set = (SetPwdActivity) AppDriver.next();
        set.newPwdInput.getEdit().setText(password);
        set.confirmPwdInput.getEdit().setText(password);
        AppDriver.click(set.findViewById(R.id.savePwdBtn));
        AppDriver.waitFor(set::isFinishing);
        AppDriver.returnTo(from, set);
    }
}
