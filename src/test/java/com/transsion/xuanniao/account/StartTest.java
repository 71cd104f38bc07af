package com.transsion.xuanniao.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.transsion.xuanniao.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The start: the account centre sends a stranger to log in, and shows a logged-in account. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void nobodyLoggedInGetsTheLoginScreen() throws Exception {
        AppDriver.start(UserCenterActivity.class, null);
        assertTrue(AppDriver.next() instanceof LoginActivity);
    }

    @Test
    public void loggedInAccountIsShownInTheAccountCentre() throws Exception {
        UserCenterActivity centre = AppDriver.start(UserCenterActivity.class, null);
        ShadowActivity.IntentForResult request = shadowOf(centre).peekNextStartedActivityForResult();
        LoginActivity login = (LoginActivity) AppDriver.next();
        AppDriver.loginByCode(login, "ann@example.com");
        shadowOf(centre).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        String username = AppDriver.server().account("ann@example.com").profile.get("username").getAsString();
        AppDriver.waitFor(() -> AppDriver.texts(centre).contains("OK"));
        AppDriver.clickText(centre, "OK"); // the one-time brand note
        AppDriver.waitFor(() -> AppDriver.texts(centre).toString().contains(username));
        assertTrue(shadowOf(login).getResultCode() == Activity.RESULT_OK);
    }
}
