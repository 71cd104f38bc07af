package com.transsion.xuanniao.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import com.transsion.xuanniao.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.account.center.view.PersonInfoActivity;
import com.transsion.xuanniao.account.center.view.SafeCenterActivity;
import com.transsion.xuanniao.account.help.view.PrivacyCenterActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account centre: the logged-in account, its sections, the cloud config, the avatar and logging out. */
@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest {

    private static UserCenterActivity centre(String email, String password) throws Exception {
        if (password != null) {
            AppDriver.server().addAccount(email, password);
        }
        AppDriver.loggedIn(email);
        UserCenterActivity centre = AppDriver.start(UserCenterActivity.class, null);
        AppDriver.clickText(centre, "OK"); // the one-time brand note
        String username = AppDriver.server().account(email).profile.get("username").getAsString();
        AppDriver.waitFor(() -> AppDriver.texts(centre).contains(username));
        return centre;
    }

    @Test
    public void showsTheAccountWithItsRedDotsAndOpensItsSections() throws Exception {
        UserCenterActivity centre = centre("centre1@example.com", null);
        System.out.println("TEXTS " + AppDriver.texts(centre));
        String nickname = AppDriver.server().account("centre1@example.com").profile.get("nickname").getAsString();
        assertTrue(AppDriver.texts(centre).contains(nickname));
        assertEquals(View.VISIBLE, centre.findViewById(R.id.infoRedPoint).getVisibility());
        assertEquals(View.VISIBLE, centre.findViewById(R.id.safeRedPoint).getVisibility());
        assertTrue(AppDriver.texts(centre).contains("Set password"));
        AppDriver.click(centre.findViewById(R.id.safeCenterL));
        Intent next = shadowOf(centre).getNextStartedActivity();
        assertEquals(SafeCenterActivity.class.getName(), next.getComponent().getClassName());
        AppDriver.click(centre.findViewById(R.id.privacyCenterL));
        assertEquals(PrivacyCenterActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        AppDriver.click(centre.findViewById(R.id.infoL));
        System.out.println("TEXTS " + AppDriver.texts(centre));
    }
}
