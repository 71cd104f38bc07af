// Stand-in for the bounce over-scroll effect (com.transsion.effectengine); no effect.
package com.transsion.effectengine.bounceeffect;

import android.view.View;

public class OverScrollDecorHelper {

    public static void setUpOverScroll(View view) {
    }

    public static void setUpOverScroll(View view, int orientation) {
    }
}
