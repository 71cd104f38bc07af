package com.transsion.xuanniao.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.transsion.xuanniao.account.verify.view.VerifyAccountActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Proving the account is one's own with a code sent to its phone or e-mail. */
@RunWith(RobolectricTestRunner.class)
public class VerifyAccountTest {

    @Test
    public void aCodeToTheBoundPhoneVerifiesTheAccount() throws Exception {
        AppDriver.server().addAccount("verify1@example.com", "Pass1234").profile.addProperty("phone", "234-8031000006");
        AppDriver.loggedIn("verify1@example.com");
        VerifyAccountActivity verify = open();
        assertEquals("8031000006", verify.accountInput.getText());
        assertEquals("+234", verify.accountInput.ccView.getText().toString());
        verify.captchaInput.getEdit().setText(AppDriver.server().lastCaptcha());
        AppDriver.click(verify.smsCodeInput.getCodeView);
        AppDriver.waitFor(() -> AppDriver.server().lastCode("234-8031000006") != null);
        verify.smsCodeInput.getEdit().setText(AppDriver.server().lastCode("234-8031000006"));
        AppDriver.click(verify.findViewById(R.id.next));
        AppDriver.waitFor(verify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
    }

    @Test
    public void anotherAccountAWrongCaptchaOrAWrongCodeIsRefused() throws Exception {
        AppDriver.loggedIn("verify2@example.com");
        VerifyAccountActivity verify = open();
        String captcha = AppDriver.server().lastCaptcha();
        verify.accountInput.getEdit().setText("stranger1@example.com");
        verify.captchaInput.getEdit().setText(captcha);
        AppDriver.click(verify.smsCodeInput.getCodeView);
        assertTrue(AppDriver.texts(verify).contains("Account does not exist."));

        String ticket = verify.presenter.captchaTicket;
        verify.accountInput.getEdit().setText("verify2@example.com");
        verify.captchaInput.getEdit().setText(captcha.equals("0000") ? "1111" : "0000");
        AppDriver.click(verify.smsCodeInput.getCodeView);
        AppDriver.waitFor(() -> AppDriver.texts(verify).contains("Incorrect image verification code"));

        AppDriver.waitFor(() -> !ticket.equals(verify.presenter.captchaTicket));
        verify.captchaInput.getEdit().setText(AppDriver.server().lastCaptcha());
        AppDriver.click(verify.smsCodeInput.getCodeView);
        AppDriver.waitFor(() -> AppDriver.server().lastCode("verify2@example.com") != null);
        String code = AppDriver.server().lastCode("verify2@example.com");
        verify.smsCodeInput.getEdit().setText(code.equals("000000") ? "111111" : "000000");
        AppDriver.click(verify.findViewById(R.id.next));
        AppDriver.waitFor(() -> AppDriver.texts(verify).contains("Incorrect verification code"));
        assertTrue(!verify.isFinishing());
    }

    private static VerifyAccountActivity open() throws Exception {
        VerifyAccountActivity verify = AppDriver.start(VerifyAccountActivity.class,
                new Intent().putExtra("operation", R.string.xn_logout_account).putExtra("accountId", "xn"));
        AppDriver.waitFor(() -> verify.presenter.captchaTicket != null);
        return verify;
    }
}
