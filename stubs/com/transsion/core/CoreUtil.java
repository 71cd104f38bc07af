// Stand-in for the Transsion core library (com.transsion.core); nothing to initialize.
package com.transsion.core;

import android.content.Context;

public class CoreUtil {

    public static void init(Context context) {
    }
}
