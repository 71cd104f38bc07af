// Stand-in for the Transsion core library's logging (com.transsion.core).
package com.transsion.core.log;

import android.util.Log;

public class LogUtils {

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
