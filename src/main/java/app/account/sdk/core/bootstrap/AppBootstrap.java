package app.account.sdk.core.bootstrap;

import android.content.Context;
import android.os.Bundle;

import account.util.AccountUtils;

public class AppBootstrap {
    public static int state;

    public static void sendBroadcast(Context context, String action, Bundle extras) {
        AccountUtils.sendPalmIdChangeBroadcast(context, extras, false);
    }
}
