package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.transsion.xuanniao.account.R;

public class CaptchaCodeInput extends FrameLayout {
    public EditText editText;
    public ImageView imageView;
    public OnRefreshListener refreshListener;

    public CaptchaCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.xn_captcha_code_input, this, true);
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

    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }

    public void setCaptchaListener(OnRefreshListener listener) {
        refreshListener = listener;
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
        imageView = findViewById(R.id.image);
        imageView.setOnClickListener(v -> {
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        });
        editText.setOnFocusChangeListener(new CaptchaFocusListener());
    }

    public class CaptchaFocusListener implements OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            findViewById(R.id.line).setBackgroundColor(getResources().getColor(hasFocus ? R.color.xn_line_s : R.color.xn_line));
        }
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
