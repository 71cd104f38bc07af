package com.transsion.xuanniao.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import app.account.store.AccountManager;
import com.transsion.xuanniao.account.center.view.ClearDataActivity;
import com.transsion.xuanniao.account.center.view.PersonInfoActivity;
import com.transsion.xuanniao.account.center.view.PortraitPreviewActivity;
import com.transsion.xuanniao.account.center.view.SafeCenterActivity;
import com.transsion.xuanniao.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.account.help.view.PrivacyCenterActivity;
import com.transsion.xuanniao.account.pwd.view.SetPwdActivity;
import com.transsion.xuanniao.account.verify.view.VerifyAccountActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The account centre: the logged-in account, its sections, the cloud config, the avatar and logging out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // as on a device, a missing avatar file decodes to null, so the app downloads it
public class AccountCentreTest {

    @Before
    public void resetFileProviderRoots() throws Exception {
        // FileProvider keeps its roots per JVM; each test has its own external files directory
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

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

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        return app().getSharedPreferences("AccountPrefs", 0);
    }

    /** A camera and a crop app on the device: each writes a picture where the app asks it to. */
    private static void installCameraAndCrop() {
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(new ComponentName("camera", "camera.Capture"));
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(new ComponentName("camera", "camera.Capture"), capture);
        IntentFilter crop = new IntentFilter("com.android.camera.action.CROP");
        try {
            crop.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        crop.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(new ComponentName("camera", "camera.Crop"));
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(new ComponentName("camera", "camera.Crop"), crop);
    }

    /** Writes a picture to the file behind a FileProvider URI of the app, as the camera or crop app does. */
    private static void writePicture(Uri uri, int color) throws Exception {
        File file = new File(app().getExternalFilesDir(Environment.DIRECTORY_PICTURES), uri.getLastPathSegment());
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The account-change broadcasts sent so far. */
    private static int changes() {
        int count = 0;
        for (Intent intent : shadowOf((Application) app()).getBroadcastIntents()) {
            count += "intent.action.PALM_ID_CHANGE".equals(intent.getAction()) ? 1 : 0;
        }
        return count;
    }

    /** Chooses "Log out" in the menu of the account centre. */
    private static void chooseLogout(UserCenterActivity centre) {
        AppDriver.click(centre.getActionBar().getCustomView().findViewById(R.id.menu_action));
        ListView options = centre.optionPopup.getContentView().findViewById(R.id.optionListView);
        assertEquals("Log out", ((TextView) options.getAdapter().getView(0, null, options).findViewById(R.id.optionItem)).getText());
        options.performItemClick(null, 0, 0);
    }

    /** The view shows the blue picture the camera or crop app wrote. */
    private static boolean showsPicture(Activity activity) {
        Drawable drawable = ((ImageView) activity.findViewById(R.id.portrait)).getDrawable();
        Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        return bitmap != null && Color.blue(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2)) > 200;
    }

    @Test
    public void showsTheAccountAndOpensItsSections() throws Exception {
        UserCenterActivity centre = centre("centre1@example.com", "secret123");
        String nickname = AppDriver.server().account("centre1@example.com").profile.get("nickname").getAsString();
        assertTrue(AppDriver.texts(centre).contains(nickname));
        assertEquals(View.VISIBLE, centre.findViewById(R.id.infoRedPoint).getVisibility());
        assertEquals(View.GONE, centre.findViewById(R.id.safeRedPoint).getVisibility());
        AppDriver.click(centre.findViewById(R.id.safeCenterL));
        Intent next = shadowOf(centre).getNextStartedActivity();
        assertEquals(SafeCenterActivity.class.getName(), next.getComponent().getClassName());
        AppDriver.click(centre.findViewById(R.id.privacyCenterL));
        assertEquals(PrivacyCenterActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        AppDriver.click(centre.findViewById(R.id.infoL));
        assertTrue(AppDriver.next() instanceof PersonInfoActivity);
    }

    @Test
    public void withoutPasswordTheDotAsksForOneBeforePersonalInfo() throws Exception {
        UserCenterActivity centre = centre("centre2@example.com", null);
        assertEquals(View.VISIBLE, centre.findViewById(R.id.safeRedPoint).getVisibility());
        assertTrue(AppDriver.texts(centre).contains("Set password"));
        AppDriver.click(centre.findViewById(R.id.infoL));
        assertTrue(AppDriver.texts(centre).contains("Set a password before editing personal info."));
    }

    @Test
    public void refreshesTheCloudConfig() throws Exception {
        AppDriver.loggedIn("centre3@example.com");
        prefs().edit().remove("key_cloud_config").remove("privacy_version").putLong("key_time_diff", 99).commit();
        UserCenterActivity centre = AppDriver.start(UserCenterActivity.class, null);
        AppDriver.waitFor(() -> prefs().contains("key_cloud_config"));
        assertEquals("1", prefs().getString("privacy_version", null));
        assertEquals(0, prefs().getLong("key_time_diff", -1));
    }

    @Test
    public void changesTheAvatarWithTheCamera() throws Exception {
        installCameraAndCrop();
        shadowOf((Application) app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        UserCenterActivity centre = centre("centre4@example.com", "secret123");
        AppDriver.click(centre.findViewById(R.id.portrait));
        AppDriver.chooseItem("Take photo");
        ShadowActivity.IntentForResult camera = shadowOf(centre).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        writePicture(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 0xFF3366CC);
        shadowOf(centre).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(centre).getNextStartedActivityForResult();
        assertEquals(6006, crop.requestCode);
        writePicture(crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 0xFF3366CC);
        shadowOf(centre).receiveResult(crop.intent, Activity.RESULT_OK, null);
        AppDriver.waitFor(() -> AppDriver.server().account("centre4@example.com").profile.has("avatarUrl"));
        AppDriver.waitFor(() -> centre.findViewById(R.id.infoRedPoint).getVisibility() == View.GONE);
        String url = AppDriver.server().account("centre4@example.com").profile.get("avatarUrl").getAsString();
        assertEquals(url, AccountManager.Holder.INSTANCE.loadAccount(centre).avatarUrl);
        AppDriver.waitFor(() -> showsPicture(centre));
        PersonInfoActivity info = AppDriver.start(PersonInfoActivity.class, null);
        AppDriver.waitFor(() -> showsPicture(info));
    }

    @Test
    public void showsTheAvatarFullScreen() throws Exception {
        AppDriver.server().addAccount("centre5@example.com", "secret123").profile.addProperty("avatarUrl",
                AppDriver.server().baseUrl() + "/file/avatar/none.jpg");
        UserCenterActivity centre = centre("centre5@example.com", null);
        AppDriver.click(centre.findViewById(R.id.portrait));
        Activity preview = AppDriver.next();
        assertTrue(preview instanceof PortraitPreviewActivity);
        assertEquals(AppDriver.server().baseUrl() + "/file/avatar/none.jpg", preview.getIntent().getStringExtra("url"));
        AppDriver.click(preview.findViewById(R.id.portrait));
        assertTrue(preview.isFinishing());
    }

    @Test
    public void logsOutFromTheMenu() throws Exception {
        UserCenterActivity centre = centre("centre6@example.com", "secret123");
        chooseLogout(centre);
        ShadowActivity.IntentForResult request = shadowOf(centre).peekNextStartedActivityForResult();
        ClearDataActivity clear = (ClearDataActivity) AppDriver.next();
        assertTrue(AppDriver.texts(clear).contains("Log out of account " + centre.userCenterPresenter.account.username + " on this device?"));
        AppDriver.click(clear.findViewById(R.id.logoutBtn));
        AppDriver.waitFor(clear::isFinishing);
        int broadcasts = changes();
        shadowOf(centre).receiveResult(request.intent, shadowOf(clear).getResultCode(), null);
        assertEquals(broadcasts + 1, changes());
        assertTrue(centre.isFinishing());
        assertNull(AccountManager.Holder.INSTANCE.loadAccount(centre));
        assertEquals("", AccountManager.Holder.INSTANCE.getToken(centre));
        assertFalse(prefs().getBoolean("is_logged_in", true));
    }

    @Test
    public void changesTheAvatarFromTheGalleryInPersonalInformation() throws Exception {
        installCameraAndCrop();
        shadowOf((Application) app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        AppDriver.server().addAccount("centre7@example.com", "secret123");
        AppDriver.loggedIn("centre7@example.com");
        PersonInfoActivity info = AppDriver.start(PersonInfoActivity.class, null);
        AppDriver.click(info.findViewById(R.id.portrait));
        AppDriver.chooseItem("Choose from gallery");
        ShadowActivity.IntentForResult gallery = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        writePicture(crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 0xFF3366CC);
        int broadcasts = changes();
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, null);
        AppDriver.waitFor(() -> changes() == broadcasts + 1);
        String url = AppDriver.server().account("centre7@example.com").profile.get("avatarUrl").getAsString();
        assertEquals(url, AccountManager.Holder.INSTANCE.loadAccount(info).avatarUrl);
        AppDriver.waitFor(() -> showsPicture(info));
        File saved = new File(app().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "OriPicture/avatar" + url.substring(url.lastIndexOf('/')));
        AppDriver.waitFor(() -> BitmapFactory.decodeFile(saved.getPath()) != null);
        PersonInfoActivity again = AppDriver.start(PersonInfoActivity.class, null);
        AppDriver.waitFor(() -> showsPicture(again));
        UserCenterActivity centre = AppDriver.start(UserCenterActivity.class, null);
        AppDriver.waitFor(() -> centre.findViewById(R.id.infoRedPoint).getVisibility() == View.GONE);
        AppDriver.waitFor(() -> showsPicture(centre));
    }

    @Test
    public void withoutCameraPermissionItPointsToTheSettings() throws Exception {
        UserCenterActivity centre = centre("centre8@example.com", null);
        AppDriver.click(centre.findViewById(R.id.portrait));
        ShadowActivity.PermissionsRequest request = shadowOf(centre).getLastRequestedPermission();
        assertEquals(6007, request.requestCode);
        centre.onRequestPermissionsResult(6007, request.requestedPermissions, new int[] {-1, -1, -1});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppDriver.texts(centre).contains("Permission denied. Allow it in Settings."));
        AppDriver.clickText(centre, "Settings");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(centre).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutPasswordLogoutVerifiesTheAccountByCode() throws Exception {
        UserCenterActivity centre = centre("centre9@example.com", null);
        chooseLogout(centre);
        ShadowActivity.IntentForResult request = shadowOf(centre).peekNextStartedActivityForResult();
        ClearDataActivity clear = (ClearDataActivity) AppDriver.next();
        AppDriver.click(clear.findViewById(R.id.logoutBtn));
        TextView note = ShadowDialog.getLatestDialog().findViewById(R.id.note);
        Spanned text = (Spanned) note.getText();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(note); // "Set password"
        ShadowActivity.IntentForResult setPwd = shadowOf(clear).getNextStartedActivityForResult();
        assertEquals(SetPwdActivity.class.getName(), setPwd.intent.getComponent().getClassName());
        assertEquals(2002, setPwd.requestCode);
        AppDriver.click(clear.findViewById(R.id.logoutBtn));
        AppDriver.clickText(clear, "Log out");
        ShadowActivity.IntentForResult verify = shadowOf(clear).peekNextStartedActivityForResult();
        assertEquals(2001, verify.requestCode);
        String code = AppDriver.server().lastCode("centre9@example.com");
        VerifyAccountActivity account = (VerifyAccountActivity) AppDriver.next();
        AppDriver.waitFor(() -> account.presenter.captchaTicket != null);
        account.captchaInput.getEdit().setText(AppDriver.server().lastCaptcha());
        AppDriver.click(account.smsCodeInput.getCodeView);
        AppDriver.waitFor(() -> !code.equals(AppDriver.server().lastCode("centre9@example.com")));
        account.smsCodeInput.getEdit().setText(AppDriver.server().lastCode("centre9@example.com"));
        AppDriver.click(account.findViewById(R.id.next));
        AppDriver.waitFor(account::isFinishing);
        shadowOf(clear).receiveResult(verify.intent, shadowOf(account).getResultCode(), null);
        AppDriver.waitFor(clear::isFinishing);
        shadowOf(centre).receiveResult(request.intent, shadowOf(clear).getResultCode(), null);
        assertTrue(centre.isFinishing());
        assertNull(AccountManager.Holder.INSTANCE.loadAccount(centre));
    }
}
