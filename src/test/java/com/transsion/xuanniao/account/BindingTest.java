package com.transsion.xuanniao.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import app.account.store.AccountManager;
import com.transsion.xuanniao.account.bind.email.view.BindingEmailActivity;
import com.transsion.xuanniao.account.bind.email.view.ManageEmailActivity;
import com.transsion.xuanniao.account.bind.phone.view.BindingPhoneActivity;
import com.transsion.xuanniao.account.bind.phone.view.ManagePhoneActivity;
import com.transsion.xuanniao.account.center.view.SafeCenterActivity;
import com.transsion.xuanniao.account.pwd.view.VerifyPwdActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Binding or changing the account's phone and e-mail with a code. */
@RunWith(RobolectricTestRunner.class)
public class BindingTest {

    @Test
    public void bindsAPhoneFromTheSecurityCentre() throws Exception {
        AppDriver.server().addAccount("bind1@example.com", "Pass1234");
        AppDriver.loggedIn("bind1@example.com");
        SafeCenterActivity centre = AppDriver.start(SafeCenterActivity.class, new Intent());
        AppDriver.click(centre.findViewById(R.id.phoneL));
        VerifyPwdActivity verify = (VerifyPwdActivity) AppDriver.next();
        assertFalse(verify.findViewById(R.id.next).isEnabled());
        verify.passwordInput.getEdit().setText("Pass1234");
        assertTrue(verify.findViewById(R.id.next).isEnabled());
        AppDriver.click(verify.findViewById(R.id.next));
        AppDriver.waitFor(verify::isFinishing);
        AppDriver.returnTo(centre, verify);
        ManagePhoneActivity manage = (ManagePhoneActivity) AppDriver.next();
        assertTrue(AppDriver.texts(manage).contains("Bind phone number"));
        AppDriver.click(manage.findViewById(R.id.bindBtn));
        BindingPhoneActivity bind = (BindingPhoneActivity) AppDriver.next();
        AppDriver.waitFor(() -> bind.presenter.captchaTicket != null);
        AppDriver.pickCountry(bind, bind.phoneInput.ccView, "Nigeria");
        assertEquals("+234", bind.phoneInput.ccView.getText().toString());
        bind.phoneInput.getEdit().setText("8031000003");
        bind.captchaInput.getEdit().setText(AppDriver.server().lastCaptcha());
        AppDriver.click(bind.smsCodeInput.getCodeView);
        AppDriver.waitFor(() -> AppDriver.server().lastCode("234-8031000003") != null);
        bind.smsCodeInput.getEdit().setText(AppDriver.server().lastCode("234-8031000003"));
        AppDriver.click(bind.findViewById(R.id.bindBtn));
        AppDriver.waitFor(bind::isFinishing);
        AppDriver.returnTo(manage, bind);
        assertTrue(AppDriver.texts(manage).contains("+234 8031000003"));
        manage.onBackPressed();
        AppDriver.returnTo(centre, manage);

        assertTrue(AppDriver.texts(centre).contains("+234 803***03"));
        assertEquals("234-8031000003", AccountManager.Holder.INSTANCE.loadAccount(centre).phone);
        assertEquals("234-8031000003", AppDriver.server().account("bind1@example.com").profile.get("phone").getAsString());
    }

    @Test
    public void changesTheEmailFromTheManageScreen() throws Exception {
        AppDriver.loggedIn("bind2@example.com");
        ManageEmailActivity manage = AppDriver.start(ManageEmailActivity.class,
                new Intent().putExtra("accountId", "xn2").putExtra("email", "bind2@example.com"));
        bindEmail(manage, "bind2new@example.com");

        assertTrue(AppDriver.texts(manage).toString(), AppDriver.texts(manage).contains("Bound bind2new@example.com"));
        assertEquals("bind2new@example.com", AccountManager.Holder.INSTANCE.loadAccount(manage).email);
        assertEquals("bind2new@example.com", AppDriver.server().account("bind2new@example.com").profile.get("email").getAsString());

        // the screens were opened with the account ID alone: no account is kept on this device
        AccountManager.Holder.INSTANCE.clearAccount(manage);
        bindEmail(manage, "bind2other@example.com");
        assertTrue(AppDriver.texts(manage).contains("Bound bind2other@example.com"));
        manage.onBackPressed();
        assertEquals("bind2other@example.com", shadowOf(manage).getResultIntent().getStringExtra("email"));
    }

    /** Binds a new e-mail from the manage screen with the captcha and the code the server sent, and returns there. */
    private static void bindEmail(ManageEmailActivity manage, String email) throws Exception {
        AppDriver.click(manage.findViewById(R.id.bindBtn));
        BindingEmailActivity bind = (BindingEmailActivity) AppDriver.next();
        AppDriver.waitFor(() -> bind.presenter.captchaTicket != null);
        bind.emailInput.getEdit().setText(email);
        bind.captchaInput.getEdit().setText(AppDriver.server().lastCaptcha());
        AppDriver.click(bind.smsCodeInput.getCodeView);
        AppDriver.waitFor(() -> AppDriver.server().lastCode(email) != null);
        bind.smsCodeInput.getEdit().setText(AppDriver.server().lastCode(email));
        AppDriver.click(bind.findViewById(R.id.bindBtn));
        AppDriver.waitFor(bind::isFinishing);
        AppDriver.returnTo(manage, bind);
    }

    @Test
    public void phoneInputErrors() throws Exception {
        AppDriver.server().addAccount("234-8031000004", "Pass1234");
        AppDriver.loggedIn("bind3@example.com");
        BindingPhoneActivity bind = AppDriver.start(BindingPhoneActivity.class, new Intent());
        AppDriver.waitFor(() -> bind.presenter.captchaTicket != null);
        AppDriver.waitFor(() -> "+1".equals(bind.phoneInput.ccView.getText().toString()));
        AppDriver.pickCountry(bind, bind.phoneInput.ccView, "Nigeria");
        String captcha = AppDriver.server().lastCaptcha();

        // a malformed number: neither a code nor a bind
        bind.phoneInput.getEdit().setText("80310");
        bind.captchaInput.getEdit().setText(captcha);
        bind.smsCodeInput.getEdit().setText("123456");
        assertFalse(bind.smsCodeInput.getCodeView.isEnabled());
        assertFalse(bind.findViewById(R.id.bindBtn).isEnabled());

        // a wrong captcha: an error and a new captcha
        String ticket = bind.presenter.captchaTicket;
        bind.phoneInput.getEdit().setText("8031000005");
        bind.captchaInput.getEdit().setText(captcha.equals("0000") ? "1111" : "0000");
        AppDriver.click(bind.smsCodeInput.getCodeView);
        AppDriver.waitFor(() -> !ticket.equals(bind.presenter.captchaTicket));
        assertTrue(AppDriver.texts(bind).contains("Incorrect image verification code"));

        // a number already bound to another account: the "cannot bind" dialog
        bind.phoneInput.getEdit().setText("8031000004");
        bind.captchaInput.getEdit().setText(AppDriver.server().lastCaptcha());
        AppDriver.click(bind.smsCodeInput.getCodeView);
        AppDriver.waitFor(() -> AppDriver.texts(bind).contains("Cannot bind"));
        AppDriver.clickText(bind, "Got it");

        // a wrong code
        captchaAgain(bind);
        bind.phoneInput.getEdit().setText("8031000005");
        AppDriver.click(bind.smsCodeInput.getCodeView);
        AppDriver.waitFor(() -> bind.smsCodeInput.counting);
        String code = AppDriver.server().lastCode("234-8031000005");
        bind.smsCodeInput.getEdit().setText(code.equals("000000") ? "111111" : "000000");
        AppDriver.click(bind.findViewById(R.id.bindBtn));
        AppDriver.waitFor(() -> AppDriver.texts(bind).contains("Incorrect verification code"));

        // the resend limit: no new code during the countdown, also on a screen opened again
        assertFalse(bind.smsCodeInput.getCodeView.isEnabled());
        assertTrue(bind.smsCodeInput.getCodeView.getText().toString().startsWith("Resend ("));
        BindingPhoneActivity again = AppDriver.start(BindingPhoneActivity.class, new Intent());
        assertTrue(again.smsCodeInput.counting);
        assertFalse(AppDriver.server().account("bind3@example.com").profile.has("phone"));
    }

    /** Ten codes a day to one address, then the daily-limit dialog. */
    @Test
    public void codesStopAtTheDailyLimit() throws Exception {
        AppDriver.loggedIn("bind4@example.com");
        BindingEmailActivity bind = AppDriver.start(BindingEmailActivity.class, new Intent());
        bind.emailInput.getEdit().setText("bind4new@example.com");
        AppDriver.waitFor(() -> bind.presenter.captchaTicket != null);
        for (int i = 0; i <= 10; i++) {
            bind.captchaInput.getEdit().setText(AppDriver.server().lastCaptcha());
            assertTrue(bind.smsCodeInput.getCodeView.isEnabled());
            AppDriver.click(bind.smsCodeInput.getCodeView);
            if (i < 10) {
                AppDriver.waitFor(() -> bind.smsCodeInput.counting);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
                String ticket = bind.presenter.captchaTicket;
                AppDriver.click(bind.captchaInput.imageView);
                AppDriver.waitFor(() -> !ticket.equals(bind.presenter.captchaTicket));
            }
        }
        AppDriver.waitFor(() -> AppDriver.texts(bind).contains("Daily limit reached"));
    }

    /** Taps the captcha image for a new one and types it. */
    private static void captchaAgain(BindingPhoneActivity bind) throws Exception {
        String ticket = bind.presenter.captchaTicket;
        AppDriver.click(bind.captchaInput.imageView);
        AppDriver.waitFor(() -> !ticket.equals(bind.presenter.captchaTicket));
        bind.captchaInput.getEdit().setText(AppDriver.server().lastCaptcha());
    }
}
