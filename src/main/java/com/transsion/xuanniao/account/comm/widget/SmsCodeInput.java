package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.account.widget.CountdownHelper;

import com.transsion.xuanniao.account.R;

public class SmsCodeInput extends FrameLayout {
    public static final long COUNTDOWN_MILLIS = 60 * 1000L;
    public EditText editText;
    public TextView getCodeView;
    public boolean counting;
    public CountdownHelper countdown = new CountdownHelper(new CodeCountdownListener());
    public OnCodeListener codeListener;
    public OnInputListener inputListener;

    public SmsCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.xn_sms_code_input, this, true);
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

    public void setGetCodeEnable(boolean enable) {
        getCodeView.setEnabled(enable);
    }

    public void setSmsCodeListener(OnCodeListener listener) {
        codeListener = listener;
    }

    public void setEditFocus(OnInputListener listener) {
        inputListener = listener;
    }

    public void startCountdown() {
        startCountdown(COUNTDOWN_MILLIS);
    }

    // lastSendTime: when the last code was sent (System.currentTimeMillis()), 0 if never
    public void restoreCountdown(long lastSendTime) {
        long remaining = COUNTDOWN_MILLIS - (System.currentTimeMillis() - lastSendTime);
        if (remaining > 0 && remaining <= COUNTDOWN_MILLIS) {
            startCountdown(remaining);
        }
    }

    public final void startCountdown(long millis) {
        countdown.stop();
        counting = true;
        setGetCodeEnable(false);
        countdown.duration = millis;
        countdown.start();
    }

    public void stopCountdown() {
        countdown.stop();
        counting = false;
        getCodeView.setText(R.string.xn_get_code);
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
        getCodeView = findViewById(R.id.getCode);
        getCodeView.setOnClickListener(v -> {
            if (codeListener != null) {
                codeListener.onGetCode();
            }
        });
        editText.setOnFocusChangeListener(new CodeFocusListener());
    }

    public class CodeFocusListener implements OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            findViewById(R.id.line).setBackgroundColor(getResources().getColor(hasFocus ? R.color.xn_line_s : R.color.xn_line));
        }
    }

    public class CodeCountdownListener implements CountdownHelper.CountdownListener {
        @Override
        public void onTick2(long millisUntilFinished) {
            getCodeView.setText(getContext().getString(R.string.xn_resend_count, (millisUntilFinished + 999) / 1000));
        }

        @Override
        public void onFinish2() {
            stopCountdown();
            setGetCodeEnable(true);
            if (codeListener != null) {
                codeListener.onReset();
            }
        }
    }

    public interface OnCodeListener {
        void onGetCode();

        void onReset();
    }

    public interface OnInputListener {
    }
}
