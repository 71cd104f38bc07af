package com.transsion.xuanniao.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.transsion.xuanniao.account.center.view.EditAddressActivity;
import com.transsion.xuanniao.account.center.view.MyAddressActivity;
import com.transsion.xuanniao.account.center.view.PersonInfoActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My addresses: the list, delete, add, edit and set default, through the stand-in server and back. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    private static JsonObject address(String id, String name, String label, boolean isDefault) {
        JsonObject a = new JsonObject();
        a.addProperty("id", id);
        a.addProperty("userName", name);
        a.addProperty("phone", "0712345678");
        a.addProperty("country", "Kenya");
        a.addProperty("countryCode", "254");
        a.addProperty("address", "1 Main Road");
        a.addProperty("label", label);
        a.addProperty("defaultFlag", isDefault);
        return a;
    }

    /** Logs in an account with these addresses and opens personal information, then my addresses from it. */
    private static PersonInfoActivity info(String email, JsonObject... addresses) throws Exception {
        JsonArray list = AppDriver.server().addAccount(email, "secret123").addresses;
        for (JsonObject a : addresses) {
            list.add(a);
        }
        AppDriver.loggedIn(email);
        PersonInfoActivity info = AppDriver.start(PersonInfoActivity.class, null);
        AppDriver.waitFor(() -> info.presenter.addresses != null);
        return info;
    }

    private static MyAddressActivity myAddresses(PersonInfoActivity info) throws Exception {
        AppDriver.click(info.findViewById(R.id.addressL));
        return (MyAddressActivity) AppDriver.next();
    }

    private static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.listView);
        return list.getChildAt(position);
    }

    /** Sends the result of a finished screen back to the one that started it. */
    private static void back(Activity from, Activity to) {
        shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent,
                shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static JsonArray stored(String email) {
        return AppDriver.server().account(email).addresses;
    }

    @Test
    public void listsDeletesAndSummarisesTheAddresses() throws Exception {
        PersonInfoActivity info = info("addr1@example.com", address("a1", "Ann Lee", "Home", true),
                address("a2", "Bob Ray", "Work", false));
        assertTrue(AppDriver.texts(info).contains("Default:Home"));
        MyAddressActivity mine = myAddresses(info);
        AppDriver.waitFor(() -> AppDriver.texts(mine).toString().contains("Bob Ray"));
        row(mine, 1).performLongClick();
        ListView items = AppDriver.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        items.performItemClick(null, 1, 1); // Delete
        AppDriver.waitFor(() -> stored("addr1@example.com").size() == 1);
        AppDriver.waitFor(() -> !AppDriver.texts(mine).toString().contains("Bob Ray"));
        mine.finish();
        back(mine, info);
        assertTrue(AppDriver.texts(info).contains("Default:Home"));
    }

    @Test
    public void addsAnAddress() throws Exception {
        PersonInfoActivity info = info("addr2@example.com");
        assertTrue(AppDriver.texts(info).contains("Not set"));
        MyAddressActivity mine = myAddresses(info);
        AppDriver.click(mine.findViewById(R.id.addBtn));
        EditAddressActivity edit = (EditAddressActivity) AppDriver.next();
        ((EditText) edit.findViewById(R.id.userName)).setText("Ann Lee");
        ((EditText) edit.findViewById(R.id.phone)).setText("0712345678");
        ((EditText) edit.findViewById(R.id.province)).setText("Nairobi");
        ((EditText) edit.findViewById(R.id.district)).setText("Westlands");
        ((EditText) edit.findViewById(R.id.address)).setText("1 Main Road");
        ((EditText) edit.findViewById(R.id.postalCode)).setText("00100");
        AppDriver.click(edit.findViewById(R.id.label));
        ((ListView) edit.labelPopup.getContentView()).performItemClick(null, 0, 0); // Home
        AppDriver.click(edit.findViewById(R.id.defaultCheck));
        AppDriver.click(edit.findViewById(R.id.saveBtn));
        AppDriver.waitFor(edit::isFinishing);
        JsonObject saved = stored("addr2@example.com").get(0).getAsJsonObject();
        assertEquals("Ann Lee", saved.get("userName").getAsString());
        assertEquals("Home", saved.get("label").getAsString());
        assertTrue(saved.get("defaultFlag").getAsBoolean());
        back(edit, mine);
        AppDriver.waitFor(() -> AppDriver.texts(mine).toString().contains("Ann Lee"));
        mine.finish();
        back(mine, info);
        assertTrue(AppDriver.texts(info).contains("Default:Home"));
    }

    @Test
    public void editsAnAddressAndMakesItTheDefault() throws Exception {
        PersonInfoActivity info = info("addr3@example.com", address("b1", "Ann Lee", "Home", true),
                address("b2", "Bob Ray", "Work", false));
        MyAddressActivity mine = myAddresses(info);
        AppDriver.waitFor(() -> AppDriver.texts(mine).toString().contains("Bob Ray"));
        AppDriver.click(row(mine, 1).findViewById(R.id.edit));
        EditAddressActivity edit = (EditAddressActivity) AppDriver.next();
        assertEquals("Bob Ray", ((EditText) edit.findViewById(R.id.userName)).getText().toString());
        ((EditText) edit.findViewById(R.id.address)).setText("2 Hill Street");
        AppDriver.click(edit.findViewById(R.id.defaultCheck));
        AppDriver.click(edit.findViewById(R.id.saveBtn));
        AppDriver.waitFor(edit::isFinishing);
        assertEquals(2, stored("addr3@example.com").size());
        JsonObject bob = stored("addr3@example.com").get(1).getAsJsonObject();
        assertEquals("2 Hill Street", bob.get("address").getAsString());
        assertTrue(bob.get("defaultFlag").getAsBoolean());
        assertFalse(stored("addr3@example.com").get(0).getAsJsonObject().get("defaultFlag").getAsBoolean());
        back(edit, mine);
        AppDriver.waitFor(() -> AppDriver.texts(mine).toString().contains("2 Hill Street"));
        mine.finish();
        back(mine, info);
        assertTrue(AppDriver.texts(info).contains("Default:Work"));
    }

    @Test
    public void aServerErrorKeepsTheFormAndSaysSo() throws Exception {
        PersonInfoActivity info = info("addr4@example.com", address("c1", "Ann Lee", "Home", true));
        MyAddressActivity mine = myAddresses(info);
        AppDriver.waitFor(() -> AppDriver.texts(mine).toString().contains("Ann Lee"));
        AppDriver.click(row(mine, 0).findViewById(R.id.edit));
        EditAddressActivity edit = (EditAddressActivity) AppDriver.next();
        stored("addr4@example.com").remove(0); // removed meanwhile on another device
        AppDriver.click(edit.findViewById(R.id.saveBtn));
        AppDriver.waitFor(() -> "Network unavailable".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
    }
}
