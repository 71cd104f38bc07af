/*
 * Compound input that inflates an EditText, a clear button, an underline and a character counter
 * into itself and wires them together. The clear button empties the field and is shown only while
 * the text has a non-whitespace character. The underline changes color with focus, and the counter
 * shows the current length over 50 after each change. Only the attribute-set constructor inflates
 * the layout, so with the single-argument constructor edit and deleteAllButton stay null.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.transsion.xuanniao.account.R;

public class AccountIdInput extends FrameLayout {

    public EditText edit;
    public View deleteAllButton;

    public AccountIdInput(@NonNull Context context) {
        super(context);
    }

    public AccountIdInput(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.xn_account_id_input, this, true);
        // applyAttributes recycles this array, so it must not be read afterwards.
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.InputView);
        applyAttributes(styledAttributes);
        setupViews();
    }

    public String getText() {
        return edit.getText().toString();
    }

    /**
     * Moves the cursor to the end of the new text; setting "abc" places it at index 3.
     */
    public void setText(final String text) {
        edit.setText(text);
        Editable editable = edit.getText();
        edit.setSelection(editable.length());
    }

    public EditText getEdit(){
        return edit;
    }

    public final void applyAttributes(TypedArray attrs) {
        String hint = attrs.getString(R.styleable.InputView_hint_resource);
        boolean showLine = attrs.getBoolean(R.styleable.InputView_show_line, true);
        findViewById(R.id.line).setVisibility(showLine ? VISIBLE : INVISIBLE);
        // A null or empty hint leaves the layout's own hint in place.
        if (hint != null && !hint.isEmpty()) {
            EditText tex = findViewById(R.id.edit);
            tex.setHint(hint);
        }
        attrs.recycle();
    }

    public final void setupViews() {
        deleteAllButton = findViewById(R.id.xn_delete_all);
        deleteAllButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                edit.setText("");
            }
        });
        edit = findViewById(R.id.edit);
        edit.setOnFocusChangeListener(new FocusHighlighter());
        edit.addTextChangedListener(new TextChangeWatcher());
    }

    public class FocusHighlighter implements OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            findViewById(R.id.line).setBackgroundColor(getResources().getColor(hasFocus ? R.color.xn_line_s : R.color.xn_line));
        }
    }

    public class TextChangeWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only whether the trimmed text is non-empty decides visibility: "  " hides the
            // button, while " a" shows it.
            if(count>=0 && s.toString().trim().length() > 0){
                deleteAllButton.setVisibility(View.VISIBLE);
            }else {
                deleteAllButton.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * The counter uses the untrimmed length, so 12 characters show "12 / 50". The 50 is only
         * displayed and is not enforced in this class.
         */
        @Override
        public void afterTextChanged(Editable s) {
            ((TextView) (findViewById(R.id.num))).setText((getText().length()) + " / 50");
        }

    }

}
