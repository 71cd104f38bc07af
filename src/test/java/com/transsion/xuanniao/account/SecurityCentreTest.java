package com.transsion.xuanniao.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import accountserver.AccountServer;
import android.content.Intent;
import com.google.gson.JsonObject;
import com.transsion.xuanniao.account.bind.contact.view.ManageEmergencyContactActivity;
import com.transsion.xuanniao.account.center.view.SafeCenterActivity;
import com.transsion.xuanniao.account.pwd.view.VerifyPwdActivity;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The security centre: what it shows of the account, and the password check before each entry. */
@RunWith(RobolectricTestRunner.class)
public class SecurityCentreTest {

    @Test
    public void showsTheAccountAndItsEmergencyContactThenOpensItAfterThePassword() throws Exception {
        AccountServer.Account account = AppDriver.server().addAccount("safe1@example.com", "Pass1234");
        account.profile.addProperty("phone", "234-8031000002");
        JsonObject contact = new JsonObject();
        contact.addProperty("id", "c1");
        contact.addProperty("userName", "Mum");
        contact.addProperty("phone", "234-8039999901");
        account.emergencies.add(contact);
        AppDriver.loggedIn("safe1@example.com");

        SafeCenterActivity centre = AppDriver.start(SafeCenterActivity.class, new Intent());
        AppDriver.waitFor(() -> centre.presenter.emergency != null);
        List<String> texts = AppDriver.texts(centre);
        assertTrue(texts.toString(), texts.contains("+234 803***02"));
        assertTrue(texts.toString(), texts.contains("saf***@example.com"));
        assertTrue(texts.toString(), texts.contains("+234 803***01"));
        assertTrue(texts.toString(), texts.contains("Change password"));

        AppDriver.click(centre.findViewById(R.id.emergencyContactL));
        VerifyPwdActivity verify = (VerifyPwdActivity) AppDriver.next();
        assertEquals("BC", verify.getIntent().getStringExtra("source"));
        verify.passwordInput.getEdit().setText("Pass1234");
        AppDriver.click(verify.findViewById(R.id.next));
        AppDriver.waitFor(verify::isFinishing);
        AppDriver.returnTo(centre, verify);
        ManageEmergencyContactActivity manage = (ManageEmergencyContactActivity) AppDriver.next();
        assertTrue(AppDriver.texts(manage).containsAll(List.of("Mum", "+234 8039999901")));
    }
}
