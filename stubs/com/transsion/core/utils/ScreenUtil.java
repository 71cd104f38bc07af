// Stand-in for the Transsion core library's screen sizes (com.transsion.core).
package com.transsion.core.utils;

import android.content.res.Resources;

public class ScreenUtil {

    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5F);
    }

    public static int getWinWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
