package com.transsion.xuanniao.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import account.util.AccountUtils;
import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import com.transsion.xuanniao.account.bind.phone.view.ManagePhoneActivity;
import com.transsion.xuanniao.account.bind.third.view.TripartiteListActivity;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.login.view.LoginSuccessfullyActivity;
import java.io.InputStream;
import java.net.URL;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The third-party accounts linked to the account: link, list and unlink; the next login's merge notice. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyTest {

    @Test
    public void linksThenUnlinksGoogle() throws Exception {
        AppDriver.loggedIn("third1@example.com");
        ActivityController<TripartiteListActivity> screen = open(true);
        TripartiteListActivity list = screen.get();
        Button google = list.findViewById(R.id.googleBtn);
        assertEquals("Link", google.getText().toString());

        linkGoogle(screen);
        assertEquals("Unlink", google.getText().toString());
        assertEquals(2, AppDriver.server().account("third1@example.com").thirds.get(0).getAsJsonObject().get("thirdType").getAsInt());

        AppDriver.click(google);
        AppDriver.waitFor(() -> "Link".equals(google.getText().toString()));
        assertEquals(0, AppDriver.server().account("third1@example.com").thirds.size());
    }

    @Test
    public void theOnlyWayToLogInAsksForAPhoneOrEmailFirst() throws Exception {
        AppDriver.loggedIn("third2@example.com");
        ActivityController<TripartiteListActivity> screen = open(false);
        linkGoogle(screen);
        AppDriver.click(screen.get().findViewById(R.id.googleBtn));
        AppDriver.clickText(screen.get(), "Bind phone number");
        assertTrue(AppDriver.next() instanceof ManagePhoneActivity);
        assertEquals(1, AppDriver.server().account("third2@example.com").thirds.size());
    }

    @Test
    public void theNextLoginShowsTheNewlyLinkedAccountOnce() throws Exception {
        AppDriver.loggedIn("third3@example.com");
        linkGoogle(open(true));
        logOutAMinuteLater();
        LoginActivity login = AppDriver.start(LoginActivity.class, new Intent().putExtra("isFinish", true));
        AppDriver.submitCode(login, "third3@example.com");
        AppDriver.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity notice = AppDriver.next();
        assertTrue(notice instanceof LoginSuccessfullyActivity);
        assertTrue(AppDriver.texts(notice).toString().contains("· Google"));
        AppDriver.clickText(notice, notice.getString(R.string.xn_confirm));
        AppDriver.returnTo(login, notice);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        logOutAMinuteLater();
        LoginActivity again = AppDriver.start(LoginActivity.class, new Intent().putExtra("isFinish", true));
        AppDriver.loginByCode(again, "third3@example.com");
        assertEquals(null, AppDriver.next());
    }

    private static void logOutAMinuteLater() {
        AccountUtils.logout(RuntimeEnvironment.getApplication());
        RuntimeEnvironment.getApplication().getSharedPreferences("AccountPrefs", 0).edit().remove("key_login_count").commit();
    }

    private static ActivityController<TripartiteListActivity> open(boolean havePhoneOrEmail) throws Exception {
        AppDriver.prepare();
        ActivityController<TripartiteListActivity> screen = Robolectric.buildActivity(TripartiteListActivity.class,
                new Intent().putExtra("havePhoneOrEmail", havePhoneOrEmail).putExtra("accountId", "xn")).setup();
        AppDriver.waitFor(() -> screen.get().presenter.tripartiteList != null);
        return screen;
    }

    /** Taps "Link" for Google, signs in on the web page the app opens, and comes back to the list. */
    private static void linkGoogle(ActivityController<TripartiteListActivity> screen) throws Exception {
        TripartiteListActivity list = screen.get();
        AppDriver.click(list.findViewById(R.id.googleBtn));
        AppDriver.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try (InputStream page = new URL(browser.getDataString()).openStream()) {
            page.readAllBytes();
        }
        screen.pause().resume();
        AppDriver.waitFor(() -> "Unlink".equals(((Button) list.findViewById(R.id.googleBtn)).getText().toString()));
    }
}
