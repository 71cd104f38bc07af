package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.transsion.xuanniao.account.R;

public class ContactInput extends LineInput {
    public OnContactClickListener contactClickListener;

    public ContactInput(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.xn_contact_input);
        initViews();
    }

    public void setStartLogoVisible(int visibility) {
        findViewById(R.id.logo).setVisibility(visibility);
    }

    public void setClickContact(OnContactClickListener listener) {
        contactClickListener = listener;
    }

    public final void initViews() {
        findViewById(R.id.contact).setOnClickListener(v -> {
            if (contactClickListener != null) {
                contactClickListener.onContactClick();
            }
        });
    }

    public interface OnContactClickListener {
        void onContactClick();
    }
}
