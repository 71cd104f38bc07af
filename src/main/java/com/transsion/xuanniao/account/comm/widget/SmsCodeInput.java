package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import app.account.widget.CountdownHelper;

import com.transsion.xuanniao.account.R;

public class SmsCodeInput extends LineInput {
    public static final long COUNTDOWN_MILLIS = 60 * 1000L;
    public TextView getCodeView;
    public boolean counting;
    public CountdownHelper countdown = new CountdownHelper(new CodeCountdownListener());
    public OnCodeListener codeListener;
    public OnInputListener inputListener;

    public SmsCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.xn_sms_code_input);
        initViews();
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

    public final void initViews() {
        getCodeView = findViewById(R.id.getCode);
        getCodeView.setOnClickListener(v -> {
            if (codeListener != null) {
                codeListener.onGetCode();
            }
        });
    }

    public class CodeCountdownListener implements CountdownHelper.CountdownListener {
        @Override
        public void onTick(long millisUntilFinished) {
            getCodeView.setText(getContext().getString(R.string.xn_resend_count, (millisUntilFinished + 999) / 1000));
        }

        @Override
        public void onFinish() {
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
