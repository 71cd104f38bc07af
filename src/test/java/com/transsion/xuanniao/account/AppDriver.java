package com.transsion.xuanniao.account;

import static org.robolectric.Shadows.shadowOf;

import accountserver.AccountServer;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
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

    private AppDriver() {
    }

    /** One account server stand-in per JVM; the app is pointed at it through the two system properties. */
    public static synchronized AccountServer server() throws Exception {
        if (server == null) {
            server = AccountServer.start();
            System.setProperty("xn.account.host", server.baseUrl());
            System.setProperty("xn.server.publicKey", server.publicKeyBase64());
        }
        return server;
    }

    /** Signs the installed package as a device would, and points the app at the server. */
    public static void prepare() throws Exception {
        server();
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

    /** The visible texts of the screen (or of the dialog in front of it), top to bottom. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : activity.getWindow().getDecorView();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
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
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
