package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.transsion.xuanniao.account.R;

public class CaptchaCodeInput extends LineInput {
    public ImageView imageView;
    public OnRefreshListener refreshListener;

    public CaptchaCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.xn_captcha_code_input);
        initViews();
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

    public final void initViews() {
        imageView = findViewById(R.id.image);
        imageView.setOnClickListener(v -> {
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        });
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
