package com.transsion.xuanniao.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;
import app.account.agreement.PolicyDialog;
import app.account.store.AccountManager;
import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.palmsdk.account.XNManager;
import com.transsion.xuanniao.account.center.view.ClearDataActivity;
import com.transsion.xuanniao.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.account.help.view.PrivacyCenterActivity;
import com.transsion.xuanniao.account.help.view.WebViewActivity;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.model.data.PrivacyAgreementMap;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** J3 brand note, J4 account-upgrade notice, J5 privacy-policy update, J17 agreement and policy links. */
@RunWith(RobolectricTestRunner.class)
public class PolicyTest {

    @Test
    public void brandNoteConfirmKeepsTheAccount() throws Exception {
        UserCenterActivity centre = centre("j3-ok@example.com");
        assertTrue(AppDriver.texts(centre).contains("TECNO ID upgrade"));
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.privacyL).isShown());
        AppDriver.clickText(centre, "OK");
        assertTrue(prefs().getBoolean("have_agree_brand", false));
        assertTrue(prefs().getBoolean("is_logged_in", false));
        assertFalse(PolicyDialog.needShowNote(centre));
    }

    @Test
    public void brandNoteLogoutLogsOut() throws Exception {
        UserCenterActivity centre = centre("j3-out@example.com");
        AppDriver.clickText(centre, "Log out");
        assertTrue(prefs().getBoolean("have_agree_brand", false));
        logsOut(centre);
    }

    @Test
    public void upgradeNoticeAfterARefreshWithAToken() throws Exception {
        AppDriver.clickText(centre("j4-ok@example.com"), "OK");
        UserCenterActivity centre = refreshedWithAToken();
        assertTrue(AppDriver.texts(centre).contains("Account upgrade"));
        assertFalse(prefs().getBoolean("key_tudc_relogin", true));
        PromptDialog notice = centre.tudcDialog.dialog;
        TextView tips = notice.findViewById(R.id.tips);
        assertPage(tapLink(tips, "User Agreement"), R.string.xn_user_agreement, "/h5/usage");
        assertPage(tapLink(tips, "Privacy Policy"), R.string.xn_privacy_policy, "/h5/privacy");
        assertEquals("Got it", notice.positiveButton.getText().toString());
        AppDriver.click(notice.positiveButton);
        assertTrue(prefs().getBoolean("is_logged_in", false));
        assertFalse(notice.isShowing());
    }

    @Test
    public void upgradeNoticeLogoutLogsOut() throws Exception {
        AppDriver.clickText(centre("j4-out@example.com"), "OK");
        UserCenterActivity centre = refreshedWithAToken();
        AppDriver.clickText(centre, "Log out");
        logsOut(centre);
    }

    /** A new privacy version: the update dialog (accept), and the brand note asks for the agreement box. */
    @Test
    public void privacyUpdateAcceptStoresTheNewVersion() throws Exception {
        AppDriver.server().privacyVersion = "2";
        try {
            UserCenterActivity centre = centre("j5-ok@example.com");
            assertTrue(AppDriver.texts(centre).contains("Privacy Policy updated"));
            PromptDialog update = centre.privacyDialog.dialog;
            TextView detail = update.findViewById(R.id.updateDetail);
            assertPage(tapLink(detail, "User Agreement"), R.string.xn_user_agreement, "/h5/usage");
            assertPage(tapLink(detail, "Privacy Policy"), R.string.xn_privacy_policy, "/h5/privacy");
            TextView tips = update.findViewById(R.id.tips);
            assertEquals(PrivacyCenterActivity.class.getName(), tapLink(tips, "Privacy help").getComponent().getClassName());
            assertEquals("Accept", update.positiveButton.getText().toString());
            AppDriver.click(update.positiveButton);
            assertEquals("2", prefs().getString("agreed_privacy_version", ""));

            PolicyDialog note = centre.updateDialog;
            assertTrue(note.dialog.isShowing());
            assertFalse(note.acceptButton.isEnabled());
            assertPage(tapLink(note.messageView, "User Agreement"), R.string.xn_user_agreement, "/h5/usage");
            Thread.sleep(1000); // the note's two links share one 1 s throttle on the wall clock
            assertPage(tapLink(note.messageView, "Privacy Policy"), R.string.xn_privacy_policy, "/h5/privacy");
            AppDriver.click(note.dialog.findViewById(R.id.agreementCheck));
            assertTrue(note.acceptButton.isEnabled());
            AppDriver.click(note.acceptButton);
            assertTrue(prefs().getBoolean("have_agree_brand", false));
            assertTrue(prefs().getBoolean("is_logged_in", false));
        } finally {
            AppDriver.server().privacyVersion = "1";
        }
    }

    @Test
    public void privacyUpdateRefuseLogsOut() throws Exception {
        AppDriver.server().privacyVersion = "2";
        try {
            UserCenterActivity centre = centre("j5-out@example.com");
            AppDriver.clickText(centre, "Decline");
            assertEquals("", prefs().getString("agreed_privacy_version", ""));
            logsOut(centre);
        } finally {
            AppDriver.server().privacyVersion = "1";
        }
    }

    @Test
    public void loginScreenLinksOpenTheAgreementAndThePolicy() throws Exception {
        LoginActivity login = AppDriver.start(LoginActivity.class, new Intent().putExtra("isFinish", true));
        TextView agreement = login.findViewById(R.id.agreement);
        assertPage(tapLink(agreement, "User Agreement"), R.string.xn_user_agreement, "/h5/usage?type=sdk&language=en");
        assertPage(tapLink(agreement, "Privacy Policy"), R.string.xn_privacy_policy, "/h5/privacy?type=sdk&language=en");
    }

    /** No network: the no-network dialog and no page; a mapped url opens without asking the server. */
    @Test
    public void loginScreenLinksOfflineAndMapped() throws Exception {
        LoginActivity login = AppDriver.start(LoginActivity.class, new Intent().putExtra("isFinish", true));
        TextView agreement = login.findViewById(R.id.agreement);
        ConnectivityManager manager = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setDefaultNetworkActive(false);
        span(agreement, "User Agreement").onClick(agreement);
        AppDriver.waitFor(() -> AppDriver.texts(login).contains("No network"));
        assertNull(shadowOf(login).getNextStartedActivity());
        AppDriver.clickText(login, "Cancel");

        shadowOf(manager).setDefaultNetworkActive(true);
        PrivacyAgreementMap.privacyMaps.put("en", "https://render.example/legal-agreement/privacy.html");
        try {
            span(agreement, "Privacy Policy").onClick(agreement);
            Intent page = shadowOf(login).getNextStartedActivity();
            assertPage(page, R.string.xn_privacy_policy, "https://render.example/tecno-id/legal-agreement/privacy.html");
        } finally {
            PrivacyAgreementMap.privacyMaps.clear();
        }
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("AccountPrefs", 0);
    }

    /** A logged-in account centre (an account with a password) with its dialogs showing. */
    private static UserCenterActivity centre(String email) throws Exception {
        AppDriver.server().addAccount(email, "secret123");
        AppDriver.loggedIn(email);
        return open();
    }

    private static UserCenterActivity open() throws Exception {
        UserCenterActivity centre = AppDriver.start(UserCenterActivity.class, null);
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return centre;
    }

    /** The SDK refreshes with a token it holds (J53); the user then opens the account centre again. */
    private static UserCenterActivity refreshedWithAToken() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String token = AccountManager.Holder.INSTANCE.getRefreshToken(context);
        assertTrue(XNManager.getInstance().getAccountProvider().refreshToken(context, token, null));
        assertTrue(prefs().getBoolean("key_tudc_relogin", false));
        return open();
    }

    /** Logging out goes through the logout screen, then the centre closes. */
    private static void logsOut(UserCenterActivity centre) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(centre).peekNextStartedActivityForResult();
        ClearDataActivity clear = (ClearDataActivity) AppDriver.next();
        AppDriver.click(clear.findViewById(R.id.logoutBtn));
        AppDriver.waitFor(clear::isFinishing);
        shadowOf(centre).receiveResult(request.intent, shadowOf(clear).getResultCode(), shadowOf(clear).getResultIntent());
        assertFalse(prefs().getBoolean("is_logged_in", true));
        assertNull(AccountManager.Holder.INSTANCE.loadAccount(centre));
        assertTrue(centre.isFinishing());
    }

    private static ClickableSpan span(TextView view, String link) {
        Spanned text = (Spanned) view.getText();
        int at = text.toString().indexOf(link);
        return text.getSpans(at, at + link.length(), ClickableSpan.class)[0];
    }

    /** Taps a link in the text as a user does, and returns the page the app opens. */
    private static Intent tapLink(TextView view, String link) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        span(view, link).onClick(view);
        AppDriver.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertPage(Intent page, int title, String url) {
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(title, page.getIntExtra("title", 0));
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").contains(url));
    }
}
