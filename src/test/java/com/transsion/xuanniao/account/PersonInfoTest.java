package com.transsion.xuanniao.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import app.account.store.AccountManager;
import com.google.gson.JsonObject;
import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.center.view.PersonInfoActivity;
import com.transsion.xuanniao.account.comm.widget.AccountIdInput;
import com.transsion.xuanniao.account.comm.widget.NickNameInput;
import com.transsion.xuanniao.account.comm.widget.PasswordInput;
import com.transsion.xuanniao.account.model.data.AccountRes;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Personal information: the screen and each edit, through the stand-in server and back. */
@RunWith(RobolectricTestRunner.class)
public class PersonInfoTest {

    private static PersonInfoActivity info(String email) throws Exception {
        AppDriver.server().addAccount(email, "secret123");
        AppDriver.loggedIn(email);
        return open(email);
    }

    private static PersonInfoActivity open(String email) throws Exception {
        PersonInfoActivity info = AppDriver.start(PersonInfoActivity.class, null);
        String username = AppDriver.server().account(email).profile.get("username").getAsString();
        AppDriver.waitFor(() -> AppDriver.texts(info).contains(username));
        return info;
    }

    private static PromptDialog dialog() {
        return (PromptDialog) ShadowDialog.getLatestDialog();
    }

    /** The edit reached the server, shows on the screen, is kept on the device and shows again on a fresh start. */
    private static void assertEdited(PersonInfoActivity info, String email, String field, String stored, String shown,
            Function<AccountRes, Object> kept) throws Exception {
        AppDriver.waitFor(() -> AppDriver.server().account(email).profile.has(field)
                && stored.equals(AppDriver.server().account(email).profile.get(field).getAsString()));
        AppDriver.waitFor(() -> AppDriver.texts(info).contains(shown));
        assertEquals(stored, String.valueOf(kept.apply(AccountManager.Holder.INSTANCE.loadAccount(info))));
        PersonInfoActivity again = open(email);
        assertTrue(AppDriver.texts(again).contains(shown));
    }

    /** Taps the row (the clickable view) that shows this text. */
    private static void clickRow(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            View row = root;
            while (!row.hasOnClickListeners()) {
                row = (View) row.getParent();
            }
            AppDriver.click(row);
            return;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickRow(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    @Test
    public void showsThePersonalInformation() throws Exception {
        JsonObject profile = AppDriver.server().addAccount("info1@example.com", "secret123").profile;
        profile.addProperty("fullName", "Ann Lee");
        profile.addProperty("gender", 2);
        profile.addProperty("birthday", "1990-05-17");
        profile.addProperty("signature", "Hello there");
        profile.addProperty("state", "Kenya");
        AppDriver.loggedIn("info1@example.com");
        PersonInfoActivity info = open("info1@example.com");
        for (String shown : new String[] {"Ann Lee", "Female", "1990-05-17", "Hello there", "Kenya", "Not set"}) {
            assertTrue(shown, AppDriver.texts(info).contains(shown));
        }
    }

    @Test
    public void editsTheNickname() throws Exception {
        PersonInfoActivity info = info("info2@example.com");
        AppDriver.click(info.findViewById(R.id.nicknameL));
        NickNameInput input = dialog().findViewById(R.id.nickNameInput);
        input.getEdit().setText("Annie");
        AppDriver.click(dialog().getButton(PromptDialog.BUTTON_POSITIVE));
        assertEdited(info, "info2@example.com", "nickname", "Annie", "Annie", a -> a.nickname);
    }

    @Test
    public void changesTheAccountIdAfterThePasswordCheck() throws Exception {
        PersonInfoActivity info = info("info3@example.com");
        AppDriver.click(info.findViewById(R.id.usernameL));
        AccountIdInput id = dialog().findViewById(R.id.accountIdInput);
        id.getEdit().setText("annie2024x");
        AppDriver.click(dialog().getButton(PromptDialog.BUTTON_POSITIVE));
        PasswordInput password = dialog().findViewById(R.id.passwordInput);
        assertTrue((info.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        password.getEdit().setText("secret123");
        AppDriver.click(dialog().getButton(PromptDialog.BUTTON_POSITIVE));
        assertEdited(info, "info3@example.com", "username", "annie2024x", "annie2024x", a -> a.username);
        AppDriver.click(info.findViewById(R.id.usernameL));
        assertEquals("The account ID cannot be modified again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theHighlightedAccountIdRuleNamesWhatIsWrong() throws Exception {
        PersonInfoActivity info = info("info11@example.com");
        AppDriver.click(info.findViewById(R.id.usernameL));
        AccountIdInput id = dialog().findViewById(R.id.accountIdInput);
        String[][] cases = {{"abcdef", "consecutive"}, {"aaaaaa", "repeated"}, {"123456", "letter"}, {"ab1", "6 to 50"}};
        for (String[] c : cases) {
            id.getEdit().setText(c[0]);
            List<String> red = redRules();
            assertTrue(c[0] + " " + red, red.size() == 1 && red.get(0).contains(c[1]));
        }
    }

    /** The rules of the account-ID dialog that show in red. */
    private static List<String> redRules() {
        ListView rules = dialog().findViewById(R.id.listView);
        List<String> red = new ArrayList<>();
        for (int i = 0; i < rules.getCount(); i++) {
            TextView rule = (TextView) rules.getAdapter().getView(i, null, rules).findViewById(R.id.format);
            if (rule.getCurrentTextColor() == 0xFFE5252A) {
                red.add(rule.getText().toString());
            }
        }
        return red;
    }

    @Test
    public void editsTheFullName() throws Exception {
        PersonInfoActivity info = info("info4@example.com");
        AppDriver.click(info.findViewById(R.id.fullNameL));
        ((EditText) dialog().findViewById(R.id.fullNameEdit)).setText("Ann Lee");
        AppDriver.click(dialog().getButton(PromptDialog.BUTTON_POSITIVE));
        assertEdited(info, "info4@example.com", "fullName", "Ann Lee", "Ann Lee", a -> a.fullName);
    }

    @Test
    public void editsTheGender() throws Exception {
        PersonInfoActivity info = info("info5@example.com");
        AppDriver.click(info.findViewById(R.id.genderL));
        AppDriver.chooseItem("Female");
        assertEdited(info, "info5@example.com", "gender", "2", "Female", a -> a.gender);
    }

    @Test
    public void editsTheBirthday() throws Exception {
        PersonInfoActivity info = info("info6@example.com");
        AppDriver.click(info.findViewById(R.id.birthdayL));
        AppDriver.find(dialog().getWindow().getDecorView(), DatePicker.class).updateDate(1990, 4, 17);
        AppDriver.click(dialog().getButton(PromptDialog.BUTTON_POSITIVE));
        assertEdited(info, "info6@example.com", "birthday", "1990-05-17", "1990-05-17", a -> a.birthday);
    }

    @Test
    public void editsTheSignature() throws Exception {
        PersonInfoActivity info = info("info7@example.com");
        AppDriver.click(info.findViewById(R.id.signatureL));
        ((EditText) dialog().findViewById(R.id.signatureEdit)).setText("Hello there");
        AppDriver.click(dialog().getButton(PromptDialog.BUTTON_POSITIVE));
        assertEdited(info, "info7@example.com", "signature", "Hello there", "Hello there", a -> a.signature);
    }

    @Test
    public void editsTheRegion() throws Exception {
        PersonInfoActivity info = info("info8@example.com");
        AppDriver.click(info.findViewById(R.id.regionL));
        Activity countries = AppDriver.next();
        ((EditText) countries.getActionBar().getCustomView().findViewById(R.id.text_search)).setText("Kenya");
        View list = countries.findViewById(R.id.listView2);
        AppDriver.waitFor(() -> AppDriver.find(list, TextView.class) != null);
        clickRow(list, "Kenya");
        assertTrue(countries.isFinishing());
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent,
                shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        assertEdited(info, "info8@example.com", "state", "Kenya", "Kenya", a -> a.state);
        assertEquals("254", AppDriver.server().account("info8@example.com").profile.get("countryCode").getAsString());
    }

    @Test
    public void refusesAnEmptyOrTooLongName() throws Exception {
        PersonInfoActivity info = info("info9@example.com");
        AppDriver.click(info.findViewById(R.id.nicknameL));
        NickNameInput input = dialog().findViewById(R.id.nickNameInput);
        input.getEdit().setText("");
        assertFalse(dialog().getButton(PromptDialog.BUTTON_POSITIVE).isEnabled());
        input.getEdit().setText("N".repeat(60));
        assertEquals(50, input.getText().length());
        assertTrue(AppDriver.texts(info).contains("50 / 50"));
        AppDriver.click(dialog().getButton(PromptDialog.BUTTON_NEGATIVE));
        AppDriver.click(info.findViewById(R.id.usernameL));
        AccountIdInput id = dialog().findViewById(R.id.accountIdInput);
        id.getEdit().setText("a1" + "b".repeat(49));
        assertFalse(dialog().getButton(PromptDialog.BUTTON_POSITIVE).isEnabled());
        id.getEdit().setText("");
        assertFalse(dialog().getButton(PromptDialog.BUTTON_POSITIVE).isEnabled());
    }

    @Test
    public void accountIdErrorsShowTheDialogAgain() throws Exception {
        AppDriver.server().addAccount("other@example.com", "secret123").profile.addProperty("username", "takenid99");
        PersonInfoActivity info = info("info10@example.com");
        AppDriver.click(info.findViewById(R.id.usernameL));
        ((AccountIdInput) dialog().findViewById(R.id.accountIdInput)).getEdit().setText("takenid99");
        AppDriver.click(dialog().getButton(PromptDialog.BUTTON_POSITIVE));
        ((PasswordInput) dialog().findViewById(R.id.passwordInput)).getEdit().setText("wrong1234");
        AppDriver.click(dialog().getButton(PromptDialog.BUTTON_POSITIVE));
        AppDriver.waitFor(() -> AppDriver.texts(info).contains("Incorrect password"));
        ((PasswordInput) dialog().findViewById(R.id.passwordInput)).getEdit().setText("secret123");
        AppDriver.click(dialog().getButton(PromptDialog.BUTTON_POSITIVE));
        AppDriver.waitFor(() -> "Network unavailable".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(info.usernameDialog.dialog.isShowing());
        assertEquals(List.of("• Different from the ID shown at first"), redRules());
        String username = AppDriver.server().account("info10@example.com").profile.get("username").getAsString();
        assertEquals(username, AccountManager.Holder.INSTANCE.loadAccount(info).username);
        assertEquals(username, ((TextView) info.findViewById(R.id.username)).getText().toString());
    }
}
