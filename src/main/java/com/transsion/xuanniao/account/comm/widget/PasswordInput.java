/*
 * Password field with a logo and an eye button that switches between masked and plain display.
 * Input passes through two filters: one that, when needCheck is set, rejects insertions containing
 * a character missing from the xn_pwd_digits string, and a 16-character limit. Focus changes
 * recolor the underline, logo and eye icon. When the focus callback is a SetPwdInputListener whose
 * activity has already shown a mismatch, the focus handler re-runs that activity's mismatch check
 * to update its error view and save button.
 */
package com.transsion.xuanniao.account.comm.widget;

import app.account.pwd.verify.SetPwdInputListener;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.pwd.view.SetPwdActivity;

public class PasswordInput extends FrameLayout {
    public AppCompatImageView eyeView;
    public AppCompatImageView logo;
    public EditText passwordEdit;
    /**
     * False by default, which lets every character through the PwdFilter.
     */
    public boolean needCheck = false;
    /**
     * setOpenEye changes only this flag, not the input type or icon, so the next tap toggles from
     * that state; after setOpenEye(true), a tap masks the text.
     */
    public boolean passwordVisible = false;
    public FocusChangeCallback focusChange;

    public PasswordInput(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.xn_password_input_layout, this, true);

        applyAttributes(context.obtainStyledAttributes(attrs, R.styleable.InputView));
        initViews();
    }

    /**
     * Flips the flag, swaps the icon and chooses the matching input type; suggestions stay off in
     * both modes.
     */
    private void togglePasswordVisible(View view) {
        Editable et = passwordEdit.getText();

        int inputType;
        if (!passwordVisible) {
            passwordVisible = true;
            eyeView.setImageResource(R.drawable.xn_password_visible);
            inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT;
        } else {
            passwordVisible = false;
            eyeView.setImageResource(R.drawable.xn_password_invisible);
            inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT;
        }

        // The tint is applied after setImageResource because the new drawable comes without it;
        // the color follows the field's current focus.
        Drawable drawable = eyeView.getDrawable();
        drawable.setTint(getResources().getColor(passwordEdit.isFocused() ? R.color.xn_input_logo_color_s : R.color.xn_input_logo_color, null));

        // setInputType can reset the caret and typeface, so the caret is moved to the end and
        // SANS_SERIF is reapplied afterwards.
        passwordEdit.setInputType(inputType);

        // With an empty field there is no caret position to restore, so the selection call is
        // skipped.
        boolean isEmpty = et == null || et.length() <= 0;
        if (!isEmpty) {
            passwordEdit.setSelection(et.length());
        }

        passwordEdit.setTypeface(Typeface.SANS_SERIF);
    }

    public String getText() {
        return passwordEdit.getText().toString();
    }

    /**
     * Unlike the other inputs, the caret is not moved to the end here.
     */
    public void setText(String pwd) {
        passwordEdit.setText(pwd);
    }

    public EditText getEdit() {
        return passwordEdit;
    }

    public FocusChangeCallback getFocusChange() {
        return focusChange;
    }

    public void setFocusChange(FocusChangeCallback focusChange) {
        this.focusChange = focusChange;
    }

    public void setPwdLogoVisible(int visible) {
        logo.setVisibility(visible);
    }

    public void setNeedCheck(boolean need) {
        needCheck = need;
    }

    //设定初始化为明文显示
    public void setOpenEye(boolean open) {
        passwordVisible = open;
    }

    public final void applyAttributes(TypedArray typedArray) {
        String hintStr = typedArray.getString(R.styleable.InputView_hint_resource);

        boolean showLine = typedArray.getBoolean(R.styleable.InputView_show_line, true);
        View line = PasswordInput.this.findViewById(R.id.line);
        line.setVisibility(showLine ? View.VISIBLE : View.INVISIBLE);

        EditText passwordEt = PasswordInput.this.findViewById(R.id.password_view);
        if (!TextUtils.isEmpty(hintStr)) {
            passwordEt.setHint(hintStr);
        }

        typedArray.recycle();
    }

    public final void initViews() {
        eyeView = PasswordInput.this.findViewById(R.id.eyeView);
        passwordEdit = PasswordInput.this.findViewById(R.id.password_view);
        logo = PasswordInput.this.findViewById(R.id.pwdLogo);

        eyeView.setOnClickListener(this::togglePasswordVisible);

        passwordEdit.setTypeface(Typeface.SANS_SERIF);
        passwordEdit.setOnFocusChangeListener(new PasswordFocusListener());
        // PwdFilter runs first, then the length limit; a paste that passes PwdFilter is cut to 16
        // characters.
        passwordEdit.setFilters(new InputFilter[]{new PwdFilter(), new InputFilter.LengthFilter(16)});
    }

    private class PwdFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Checks each inserted character against the resource string, which is looked up again
            // for every character.
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                boolean valid = needCheck ? getContext().getString(R.string.xn_pwd_digits).contains(String.valueOf(c)) : true;
                if (!valid) {
                    // Returning "" drops the whole insertion, not just the bad character;
                    // returning null keeps the source unchanged.
                    return "";
                }
            }
            return null;
        }
    }

    public class PasswordFocusListener implements OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            View line = PasswordInput.this.findViewById(R.id.line);
            line.setBackgroundColor(getResources().getColor(hasFocus ? R.color.xn_line_s : R.color.xn_line));

            // Any non-null callback must be a SetPwdInputListener because it is cast without a
            // check; nothing happens until that activity has set mismatchShown.
            if (focusChange != null && ((SetPwdInputListener) focusChange).activity.mismatchShown) {
                // On a mismatch it shows the not-same error and disables the save button;
                // otherwise it only hides the error view.
                if (SetPwdActivity.isPasswordMismatch(((SetPwdInputListener) focusChange).activity)) {
                    ((SetPwdInputListener) focusChange).activity.errorView.setVisibility(VISIBLE);
                    ((SetPwdInputListener) focusChange).activity.errorView.setErrorText(((SetPwdInputListener) focusChange).activity.getString(R.string.xn_pwd_not_same));
                    ((SetPwdInputListener) focusChange).activity.findViewById(R.id.savePwdBtn).setEnabled(false);
                } else {
                    ((SetPwdInputListener) focusChange).activity.errorView.setVisibility(GONE);
                }
            }

            Drawable drawable = logo.getDrawable();
            drawable.setTint(getResources().getColor(hasFocus ? R.color.xn_input_logo_color_s : R.color.xn_input_logo_color, null));

            // The eye icon is tinted with the same focus color as the logo.
            Drawable eyeDrawable = eyeView.getDrawable();
            eyeDrawable.setTint(getResources().getColor(hasFocus ? R.color.xn_input_logo_color_s : R.color.xn_input_logo_color, null));
        }
    }

    /**
     * Declares no methods; the focus listener casts it to reach the password-setting activity.
     */
    public interface FocusChangeCallback {
    }
}
