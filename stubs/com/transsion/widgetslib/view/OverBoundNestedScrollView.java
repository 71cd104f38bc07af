// Stand-in for the OS widget library's over-scrolling NestedScrollView (com.transsion.widgetslib); no bounce effect.
package com.transsion.widgetslib.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

public class OverBoundNestedScrollView extends NestedScrollView {

    public OverBoundNestedScrollView(Context context) {
        super(context);
    }

    public OverBoundNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUpOverScroll() {
    }
}
