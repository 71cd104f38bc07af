package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;

public class PhoneInput extends FrameLayout {
    public EditText editText;
    public TextView ccView;
    public OnCountryClickListener countryClickListener;

    public PhoneInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.xn_phone_input, this, true);
        applyAttributes(context.obtainStyledAttributes(attrs, R.styleable.InputView));
        initViews();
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

    public void setCc(String cc) {
        ccView.setText(cc);
    }

    public void setInputListener(OnCountryClickListener listener) {
        countryClickListener = listener;
    }

    public final void applyAttributes(TypedArray typedArray) {
        String hintStr = typedArray.getString(R.styleable.InputView_hint_resource);
        boolean showLine = typedArray.getBoolean(R.styleable.InputView_show_line, true);
        findViewById(R.id.line).setVisibility(showLine ? VISIBLE : INVISIBLE);
        if (hintStr != null && !hintStr.isEmpty()) {
            ((EditText) findViewById(R.id.edit)).setHint(hintStr);
        }
        typedArray.recycle();
    }

    public final void initViews() {
        editText = findViewById(R.id.edit);
        ccView = findViewById(R.id.cc);
        ccView.setOnClickListener(v -> {
            if (countryClickListener != null) {
                countryClickListener.onCountryClick();
            }
        });
        editText.setOnFocusChangeListener(new PhoneFocusListener());
    }

    public class PhoneFocusListener implements OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            findViewById(R.id.line).setBackgroundColor(getResources().getColor(hasFocus ? R.color.xn_line_s : R.color.xn_line));
        }
    }

    public interface OnCountryClickListener {
        void onCountryClick();
    }
}
