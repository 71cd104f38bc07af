package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;

public class PhoneInput extends LineInput {
    public TextView ccView;
    public OnCountryClickListener countryClickListener;

    public PhoneInput(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.xn_phone_input);
        initViews();
    }

    public void setCc(String cc) {
        ccView.setText(cc);
    }

    public void setCountryClickListener(OnCountryClickListener listener) {
        countryClickListener = listener;
    }

    public final void initViews() {
        ccView = findViewById(R.id.cc);
        ccView.setOnClickListener(v -> {
            if (countryClickListener != null) {
                countryClickListener.onCountryClick();
            }
        });
    }

    public interface OnCountryClickListener {
        void onCountryClick();
    }
}
