package com.transsion.xuanniao.account;

import static org.robolectric.Shadows.shadowOf;

import accountserver.AccountServer;
import android.app.Activity;
import android.app.Application;
import androidx.recyclerview.widget.RecyclerView;
import com.transsion.xuanniao.account.login.view.CountrySelectActivity;
import app.account.store.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Drives the app as a user does: the account server stand-in, started screens, waits on the main looper, screen texts. */
public final class AppDriver {
    /** A self-signed certificate: the app reads its own signature (Robolectric installs the package unsigned). */
    private static final String CERT = "MIIBSTCB8KADAgECAgkApXkN8bzC1MMwCgYIKoZIzj0EAwIwGDEWMBQGA1UEAxMNU2VjdXJpdHkgVGVzdDAgFw0yNjEyMTAyMDUxMzdaGA8yMTI2MTExNjIwNTEzN1owGDEWMBQGA1UEAxMNU2VjdXJpdHkgVGVzdDBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABBNRXgTJ6cYVBFNZYOB6UDxPUdqqgZ8MzZLstctODbhr1C/H5OLfw9I1burLS5YByBFQGQF0/WjeXLh1Bmw+bwCjITAfMB0GA1UdDgQWBBR+qh7+AAsLipofeRo406FIwNWP/zAKBggqhkjOPQQDAgNIADBFAiEA4KBJfk3bC3bobhrWIvvPsMss744SkuMlmalOJW7qhOECIFwhg0DqshxKtTkXl9ZE2Q4Kei4G+RnfIT8sKQ91vKUN";
    private static AccountServer server;
    private static Application application;

    private AppDriver() {
    }

    /** One account server stand-in per JVM; the app is pointed at it through the two system properties. */
    public static synchronized AccountServer server() {
        if (server == null) {
            try {
                server = AccountServer.start();
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            System.setProperty("xn.account.host", server.baseUrl());
            System.setProperty("xn.server.publicKey", server.publicKeyBase64());
        }
        return server;
    }

    /** Signs the installed package as a device would, and points the app at the server. */
    public static void prepare() throws Exception {
        server();
        if (application != RuntimeEnvironment.getApplication()) {
            // a new test, a new device: the app's singleton must not keep the store of the last test's device
            application = RuntimeEnvironment.getApplication();
            AccountManager.Holder.INSTANCE = new AccountManager();
        }
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).signatures =
                new Signature[] {new Signature(Base64.getDecoder().decode(CERT))};
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
        prepare();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the Activity that the app asked for last (startActivity / startActivityForResult), or null. */
    public static Activity next() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds (the server answers on other threads), at most 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** A tap as a user makes it: later than the throttle of the app's click listeners. */
    public static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in (or registers) on the login screen with an e-mail code read from the server, as a user does. */
    public static void loginByCode(LoginActivity login, String email) throws Exception {
        submitCode(login, email);
        waitFor(() -> login.isFinishing());
    }

    /** Asks for an e-mail code on the login screen, types the one the server sent, and taps to log in. */
    public static void submitCode(LoginActivity login, String email) throws Exception {
        login.agreementCheck.setChecked(true);
        login.accountInput.getEdit().setText(email);
        waitFor(() -> login.smsCodeInput.getCodeView.isEnabled());
        String before = String.valueOf(server().lastCode(email));
        click(login.smsCodeInput.getCodeView);
        waitFor(() -> !before.equals(String.valueOf(server().lastCode(email))));
        login.smsCodeInput.getEdit().setText(server().lastCode(email));
        click(login.findViewById(R.id.loginOrRegister));
    }

    /** Logs a new or known e-mail account in through the login screen, as the first step of a job that needs it. */
    public static void loggedIn(String email) throws Exception {
        loginByCode(start(LoginActivity.class, new Intent().putExtra("isFinish", true)), email);
    }

    /** Chooses a country on the country screen that the phone field opens, as a user does. */
    public static void pickCountry(Activity screen, View ccView, String name) throws Exception {
        click(ccView);
        CountrySelectActivity select = (CountrySelectActivity) next();
        waitFor(() -> select.adapter != null && select.adapter.getItemCount() > 0);
        select.searchInput.setText(name);
        RecyclerView list = select.findViewById(R.id.listView2);
        waitFor(() -> list.getChildCount() == 1);
        click(list.getChildAt(0));
        returnTo(screen, select);
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    public static void returnTo(Activity from, Activity done) {
        shadowOf(from).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** Taps the item with this text in the list of the dialog in front. */
    public static void chooseItem(String text) {
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            if (text.equals(String.valueOf(list.getItemAtPosition(i)))) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** The first view of this type in the tree. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The visible texts of the screen (or of the dialog in front of it), top to bottom. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(front(activity), out, null);
        return out;
    }

    /** Taps the visible view in front that shows this text. */
    public static void clickText(Activity activity, String text) {
        List<View> found = new ArrayList<>();
        collect(front(activity), new ArrayList<>(), found);
        for (View view : found) {
            if (text.equals(((TextView) view).getText().toString().trim())) {
                click(view);
                return;
            }
        }
        throw new AssertionError("no \"" + text + "\" in " + texts(activity));
    }

    /** The newest dialog of this screen that still shows, else the screen itself. */
    private static View front(Activity activity) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context owner = dialogs.get(i).getContext();
            while (owner instanceof ContextWrapper && owner != activity) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (owner == activity && dialogs.get(i).isShowing()) {
                return dialogs.get(i).getWindow().getDecorView();
            }
        }
        return activity.getWindow().getDecorView();
    }

    private static void collect(View view, List<String> out, List<View> views) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text == null || text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
                if (views != null) {
                    views.add(view);
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out, views);
            }
        }
    }
}
