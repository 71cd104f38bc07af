// Stand-in for the OS widget library's utilities (com.transsion.widgetslib): theme by OS brand and the accent colour.
package com.transsion.widgetslib.util;

import android.content.Context;
import android.content.res.TypedArray;

import tech.palm.lib.utils.CommonUtils;

public class Utils {

    public static void setAppTheme(Context context, int themeDefault, int themeXos, int themeItel) {
        String os = CommonUtils.SystemPropertiesGet("ro.tranos.type");
        context.setTheme("xos".equalsIgnoreCase(os) ? themeXos : "itel".equalsIgnoreCase(os) ? themeItel : themeDefault);
    }

    public static int getOsPlatformBasicColor(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }
}
