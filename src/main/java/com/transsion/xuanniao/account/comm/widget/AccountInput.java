package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.account.widget.EmailSuggestAdapter;

import com.transsion.core.utils.ScreenUtil;
import com.transsion.xuanniao.account.R;

public class AccountInput extends LineInput {
    public TextView ccView;
    public ImageView logo;
    public PopupWindow popupWindow;
    public EmailSuggestAdapter emailAdapter;
    public boolean canShowPopView = true;
    public boolean onlyPhone;
    public boolean supportUserName = true;
    public OnCountryClickListener countryClickListener;
    public InputListener inputListener;

    public AccountInput(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.xn_account_input);
        initViews();
    }

    public void setText(String text) {
        editText.setText(text);
        editText.setSelection(editText.getText().length());
        hidePopup();
    }

    public int getType() {
        String text = getText();
        if (onlyPhone || isPhoneNumber(text)) {
            return 3;
        }
        return supportUserName && !text.contains("@") ? 1 : 2;
    }

    public boolean isPhoneNumber(String text) {
        return text.matches("^[0-9]+$");
    }

    public void setCc(String cc) {
        ccView.setText(cc);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setCountryClickListener(OnCountryClickListener listener) {
        countryClickListener = listener;
    }

    public void setEditFocus(InputListener listener) {
        inputListener = listener;
    }

    public void setOnlyPhoneNum() {
        onlyPhone = true;
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        ccView.setVisibility(VISIBLE);
    }

    public void setSupportUserName(boolean support) {
        supportUserName = support;
    }

    public void setCanShowPopView(boolean canShow) {
        canShowPopView = canShow;
    }

    public void setLogoColor(boolean focus) {
        logo.getDrawable().setTint(getResources().getColor(focus ? R.color.xn_input_logo_color_s : R.color.xn_input_logo_color, null));
    }

    public void showPopup() {
        if (!canShowPopView || getType() != 2 || !emailAdapter.updateSuggestions(getText())) {
            hidePopup();
            return;
        }
        if (popupWindow == null) {
            View rootView = LayoutInflater.from(getContext()).inflate(R.layout.xn_email_association, null);
            popupWindow = new PopupWindow(getContext(), null, 0, R.style.OsListPopupWindowStyle);
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setWidth(ScreenUtil.getWinWidth() - ScreenUtil.dip2px(32.0F));
            popupWindow.setContentView(rootView);
            ListView listView = rootView.findViewById(R.id.listView);
            listView.setAdapter(emailAdapter);
            listView.setOnItemClickListener((parent, view, pos, id) -> setText(emailAdapter.getFullAddress(pos)));
        }
        if (!popupWindow.isShowing()) {
            popupWindow.showAsDropDown(findViewById(R.id.line), 0, ScreenUtil.dip2px(6.0F), Gravity.START);
        }
    }

    public void hidePopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public final void initViews() {
        ccView = findViewById(R.id.cc);
        logo = findViewById(R.id.logo);
        emailAdapter = new EmailSuggestAdapter(getContext());
        ccView.setOnClickListener(v -> {
            if (countryClickListener != null) {
                countryClickListener.onCountryClick();
            }
        });
        editText.setOnFocusChangeListener(new AccountFocusListener());
        editText.addTextChangedListener(new AccountTextWatcher());
    }

    public class AccountFocusListener extends LineFocusListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            super.onFocusChange(v, hasFocus);
            setLogoColor(hasFocus);
            if (!hasFocus) {
                hidePopup();
            }
        }
    }

    public class AccountTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            ccView.setVisibility(getType() == 3 ? VISIBLE : GONE);
            if (editText.hasFocus()) {
                showPopup();
            }
        }
    }

    public interface OnCountryClickListener {
        void onCountryClick();
    }

    public interface InputListener {
    }
}
