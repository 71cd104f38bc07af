package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ErrorView extends TextView {

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setErrorText(String text) {
        setText(text);
    }
}
