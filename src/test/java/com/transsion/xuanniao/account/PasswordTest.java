package com.transsion.xuanniao.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.pwd.view.SelectResetMethodActivity;
import com.transsion.xuanniao.account.pwd.view.SetPwdActivity;
import com.transsion.xuanniao.account.verify.view.VerifyEmailActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Forgot, set, reset and change the password, and the password check before a security operation. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    @Test
    public void forgotPasswordByEmailSetsANewOneThatLogsIn() throws Exception {
        AppDriver.server().addAccount("reset1@example.com", "Old12345");
        SelectResetMethodActivity select = AppDriver.start(SelectResetMethodActivity.class, new Intent());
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
        returnTo(select, verify);

        SetPwdActivity set = (SetPwdActivity) AppDriver.next();
        set.newPwdInput.getEdit().setText("New12345");
        set.confirmPwdInput.getEdit().setText("New12345");
        AppDriver.click(set.findViewById(R.id.savePwdBtn));
        AppDriver.waitFor(set::isFinishing);
        returnTo(select, set);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals("reset1@example.com", shadowOf(select).getResultIntent().getStringExtra("email"));

        LoginActivity login = AppDriver.start(LoginActivity.class, new Intent().putExtra("isFinish", true));
        AppDriver.click(login.switchModeButton);
        login.agreementCheck.setChecked(true);
        login.accountInput.getEdit().setText("reset1@example.com");
        login.passwordInput.getEdit().setText("New12345");
        AppDriver.click(login.loginButton);
        AppDriver.waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    private static void returnTo(Activity from, Activity done) {
        shadowOf(from).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }
}
