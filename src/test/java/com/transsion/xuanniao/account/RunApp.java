package com.transsion.xuanniao.account;

import android.app.Activity;
import com.transsion.xuanniao.account.center.view.UserCenterActivity;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/** The start: the account server stand-in, then UserCenterActivity under Robolectric; prints the screen in front. */
public final class RunApp {

    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result result = JUnitCore.runClasses(Session.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Not named *Test, so Surefire does not pick it up. */
    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void run() throws Exception {
            AppDriver.server();
            Activity front = AppDriver.start(UserCenterActivity.class, null);
            for (Activity next = AppDriver.next(); next != null; next = AppDriver.next()) {
                front = next;
            }
            Activity screen = front;
            AppDriver.waitFor(() -> !AppDriver.texts(screen).isEmpty());
            System.out.println("[" + screen.getClass().getSimpleName() + "]");
            for (String text : AppDriver.texts(screen)) {
                System.out.println(text);
            }
            AppDriver.server().stop();
        }
    }
}
