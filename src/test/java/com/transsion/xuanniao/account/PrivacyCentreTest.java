package com.transsion.xuanniao.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import com.transsion.xuanniao.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.account.help.view.PrivacyCenterActivity;
import com.transsion.xuanniao.account.help.view.WebViewActivity;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J18: the privacy centre, opened from the login screen and the account centre, opens the agreement and the policy. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyCentreTest {

    @Test
    public void fromTheLoginScreenItOpensTheAgreementAndThePolicy() throws Exception {
        LoginActivity login = AppDriver.start(LoginActivity.class, new Intent().putExtra("isFinish", true));
        AppDriver.click(login.getActionBar().getCustomView().findViewById(R.id.questionImage));
        PrivacyCenterActivity centre = (PrivacyCenterActivity) AppDriver.next();
        assertEquals("Privacy", centre.getActionBar().getTitle().toString());

        AppDriver.click(centre.findViewById(R.id.agreementL));
        Intent page = nextPage();
        assertEquals(R.string.xn_user_agreement, page.getIntExtra("title", 0));
        assertTrue(page.getStringExtra("url").startsWith(AppDriver.server().baseUrl() + "/h5/usage?type=sdk&language=en"));
        AppDriver.click(centre.findViewById(R.id.policyL));
        page = nextPage();
        assertEquals(R.string.xn_privacy_policy, page.getIntExtra("title", 0));
        assertTrue(page.getStringExtra("url").startsWith(AppDriver.server().baseUrl() + "/h5/privacy?type=sdk&language=en"));

        shadowOf(centre).clickMenuItem(android.R.id.home);
        assertTrue(centre.isFinishing());
    }

    @Test
    public void fromTheAccountCentre() throws Exception {
        AppDriver.loggedIn("j18@example.com");
        UserCenterActivity account = AppDriver.start(UserCenterActivity.class, null);
        AppDriver.clickText(account, "OK"); // the one-time brand note
        AppDriver.click(account.findViewById(R.id.privacyCenterL));
        assertTrue(AppDriver.next() instanceof PrivacyCenterActivity);
    }

    @Test
    public void withoutNetworkItSaysSoAndOpensNothing() throws Exception {
        PrivacyCenterActivity centre = AppDriver.start(PrivacyCenterActivity.class, null);
        ConnectivityManager manager = (ConnectivityManager) centre.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setDefaultNetworkActive(false);
        AppDriver.click(centre.findViewById(R.id.policyL));
        assertTrue(AppDriver.texts(centre).contains("No network"));
        assertNull(shadowOf(centre).getNextStartedActivity());
        AppDriver.clickText(centre, "Cancel");
    }

    private static Intent nextPage() throws Exception {
        AppDriver.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        return page;
    }
}
