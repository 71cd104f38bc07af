package com.transsion.xuanniao.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import com.transsion.xuanniao.account.bind.phone.view.ManagePhoneActivity;
import com.transsion.xuanniao.account.bind.third.view.TripartiteListActivity;
import java.io.InputStream;
import java.net.URL;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The third-party accounts linked to the account: link, list and unlink. */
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

    private static ActivityController<TripartiteListActivity> open(boolean havePhoneOrEmail) throws Exception {
        AppDriver.prepare();
        ActivityController<TripartiteListActivity> screen = Robolectric.buildActivity(TripartiteListActivity.class,
                new Intent().putExtra("havePhoneOrEmail", havePhoneOrEmail).putExtra("accountId", "xn")).setup();
        AppDriver.waitFor(() -> screen.get().bindState.tripartiteList != null);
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
