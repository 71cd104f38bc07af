// Stand-in for the Athena analytics SDK (com.transsion.ga); it has no analytics device id.
package com.transsion.ga;

import android.content.Context;

public class AthenaAnalytics {

    public static String getAppVAID(Context context) {
        return "";
    }
}
