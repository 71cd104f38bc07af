package com.transsion.xuanniao.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import accountserver.AccountServer;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import com.google.gson.JsonObject;
import com.transsion.xuanniao.account.bind.contact.view.BindingEmergencyContactActivity;
import com.transsion.xuanniao.account.bind.contact.view.ManageEmergencyContactActivity;
import com.transsion.xuanniao.account.model.data.EmergencyListRes;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

/** Viewing, adding (from the contacts too) and editing the emergency contact. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyContactTest {

    @Test
    public void addsAContactPickedFromTheContacts() throws Exception {
        AppDriver.loggedIn("contact1@example.com");
        ManageEmergencyContactActivity manage = AppDriver.start(ManageEmergencyContactActivity.class, new Intent());
        AppDriver.click(manage.findViewById(R.id.bindBtn));
        BindingEmergencyContactActivity bind = (BindingEmergencyContactActivity) AppDriver.next();
        AppDriver.waitFor(() -> "+1".equals(bind.phoneInput.ccView.getText().toString()));
        AppDriver.pickCountry(bind, bind.phoneInput.ccView, "Nigeria");

        Intent pick = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        ResolveInfo contacts = new ResolveInfo();
        contacts.activityInfo = new ActivityInfo();
        contacts.activityInfo.packageName = "com.android.contacts";
        contacts.activityInfo.name = "Picker";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(pick, contacts);
        Uri picked = Uri.parse("content://com.android.contacts/data/7");
        shadowOf(bind.getContentResolver()).setCursor(picked, cursor(List.of("contact_id", "display_name", "data1"), "7", "Ada Obi", "0803 999 9903"));
        shadowOf(bind.getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Email.CONTENT_URI, cursor(List.of("data1"), "ada@example.com"));
        AppDriver.click(bind.contactInput.findViewById(R.id.contact));
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(bind).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        bind.onRequestPermissionsResult(5001, new String[] {Manifest.permission.READ_CONTACTS}, new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(bind).receiveResult(shadowOf(bind).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("08039999903", bind.phoneInput.getText());

        AppDriver.click(bind.findViewById(R.id.bindBtn));
        AppDriver.waitFor(bind::isFinishing);
        AppDriver.returnTo(manage, bind);
        List<String> texts = AppDriver.texts(manage);
        assertTrue(texts.toString(), texts.containsAll(List.of("Ada Obi", "+234 08039999903", "ada@example.com")));
        JsonObject stored = AppDriver.server().account("contact1@example.com").emergencies.get(0).getAsJsonObject();
        assertEquals("234-08039999903", stored.get("phone").getAsString());
        assertEquals("ada@example.com", stored.get("email").getAsString());

        AppDriver.click(manage.findViewById(R.id.bindBtn));
        BindingEmergencyContactActivity edit = (BindingEmergencyContactActivity) AppDriver.next();
        edit.contactInput.getEdit().setText("Ada O.");
        AppDriver.click(edit.findViewById(R.id.bindBtn));
        AppDriver.waitFor(edit::isFinishing);
        AppDriver.returnTo(manage, edit);
        assertEquals(1, AppDriver.server().account("contact1@example.com").emergencies.size());
        manage.onBackPressed();
        assertEquals("Ada O.", ((EmergencyListRes.Emergency) shadowOf(manage).getResultIntent().getSerializableExtra("emergency")).userName);
    }

    @Test
    public void editsTheContactAndChecksWhatIsTyped() throws Exception {
        AccountServer.Account account = AppDriver.server().addAccount("contact2@example.com", "Pass1234");
        JsonObject contact = new JsonObject();
        contact.addProperty("id", "c2");
        contact.addProperty("userName", "Dad");
        contact.addProperty("phone", "234-8039999902");
        account.emergencies.add(contact);
        AppDriver.loggedIn("contact2@example.com");
        EmergencyListRes.Emergency emergency = new EmergencyListRes.Emergency();
        emergency.id = "c2";
        emergency.userName = "Dad";
        emergency.phone = "234-8039999902";
        ManageEmergencyContactActivity manage = AppDriver.start(ManageEmergencyContactActivity.class,
                new Intent().putExtra("emergency", emergency));
        assertTrue(AppDriver.texts(manage).containsAll(List.of("Dad", "+234 8039999902")));
        AppDriver.click(manage.findViewById(R.id.bindBtn));
        BindingEmergencyContactActivity bind = (BindingEmergencyContactActivity) AppDriver.next();
        assertEquals("8039999902", bind.phoneInput.getText());

        bind.phoneInput.getEdit().setText("80399");
        bind.emailInput.getEdit().setText("dad@example.com");
        AppDriver.click(bind.findViewById(R.id.bindBtn));
        assertEquals("Invalid phone number", ShadowToast.getTextOfLatestToast());
        bind.phoneInput.getEdit().setText("8039999904");
        bind.emailInput.getEdit().setText("dad@example");
        AppDriver.click(bind.findViewById(R.id.bindBtn));
        assertEquals("Invalid email", ShadowToast.getTextOfLatestToast());
        bind.emailInput.getEdit().setText("");
        bind.contactInput.getEdit().setText("");
        assertTrue(!bind.findViewById(R.id.bindBtn).isEnabled());

        bind.contactInput.getEdit().setText("Father");
        AppDriver.click(bind.findViewById(R.id.bindBtn));
        AppDriver.waitFor(bind::isFinishing);
        AppDriver.returnTo(manage, bind);
        assertTrue(AppDriver.texts(manage).containsAll(List.of("Father", "+234 8039999904")));
        JsonObject stored = AppDriver.server().account("contact2@example.com").emergencies.get(0).getAsJsonObject();
        assertEquals("Father", stored.get("userName").getAsString());
        assertEquals("234-8039999904", stored.get("phone").getAsString());
    }

    private static RoboCursor cursor(List<String> columns, Object... row) {
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(columns);
        cursor.setResults(new Object[][] {row});
        return cursor;
    }
}
