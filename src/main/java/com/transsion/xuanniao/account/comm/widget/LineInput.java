package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.transsion.xuanniao.account.R;

/** What the form inputs share: their layout's EditText (R.id.edit), its underline (R.id.line) and the InputView attributes. */
public class LineInput extends FrameLayout {
    public EditText editText;

    public LineInput(Context context, AttributeSet attrs, int layoutRes) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(layoutRes, this, true);
        editText = findViewById(R.id.edit);
        applyAttributes(context.obtainStyledAttributes(attrs, R.styleable.InputView));
        editText.setOnFocusChangeListener(new LineFocusListener());
    }

    public String getText() {
        return editText.getText().toString().trim();
    }

    public void setText(String text) {
        editText.setText(text);
        editText.setSelection(editText.getText().length());
    }

    public EditText getEdit() {
        return editText;
    }

    public final void applyAttributes(TypedArray typedArray) {
        String hintStr = typedArray.getString(R.styleable.InputView_hint_resource);
        boolean showLine = typedArray.getBoolean(R.styleable.InputView_show_line, true);
        findViewById(R.id.line).setVisibility(showLine ? VISIBLE : INVISIBLE);
        if (hintStr != null && !hintStr.isEmpty()) {
            editText.setHint(hintStr);
        }
        typedArray.recycle();
    }

    public class LineFocusListener implements OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            findViewById(R.id.line).setBackgroundColor(getResources().getColor(hasFocus ? R.color.xn_line_s : R.color.xn_line));
        }
    }
}
