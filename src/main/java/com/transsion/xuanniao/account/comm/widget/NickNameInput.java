/*
 * Nickname field inflated from a layout with an underline, a clear button and a character counter.
 * A focus listener recolors the underline. A text watcher shows the clear button only when the
 * text has a non-whitespace character, and after each change writes the length as "n / 50" into
 * the counter. InputView attributes set the hint and the underline visibility.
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

public class NickNameInput extends FrameLayout {

    public EditText edit;
    public View clearButton;

    /**
     * This constructor skips inflation and leaves edit and clearButton unset.
     */
    public NickNameInput(@NonNull Context context) {
        super(context);
    }

    public NickNameInput(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.xn_nickname_input, this, true);

        // Runs before initViews because it only needs the line and edit views from the inflated
        // layout.
        applyAttributes(context.obtainStyledAttributes(attrs, R.styleable.InputView));

        initViews();
    }

    public String getText() {
        return edit.getText().toString();
    }

    /**
     * Places the caret after the new text.
     */
    public void setText(String content) {
        edit.setText(content);

        Editable ea = edit.getText();
        edit.setSelection(ea.length());
    }

    public EditText getEdit() {
        return edit;
    }

    public final void applyAttributes(TypedArray typedArray) {
        String hintStr = typedArray.getString(R.styleable.InputView_hint_resource);

        boolean showLine = typedArray.getBoolean(R.styleable.InputView_show_line, true);
        View line = NickNameInput.this.findViewById(R.id.line);
        line.setVisibility(showLine ? View.VISIBLE : View.INVISIBLE);

        if (hintStr != null && !hintStr.isEmpty()) {
            EditText textView = NickNameInput.this.findViewById(R.id.edit);
            textView.setHint(hintStr);
        }

        typedArray.recycle();
    }

    public final void initViews() {
        clearButton = NickNameInput.this.findViewById(R.id.xn_delete_all);
        // Clearing to an empty string fires the watcher, which hides the button and sets the
        // counter to "0 / 50".
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                edit.setText("");
            }
        });

        edit = NickNameInput.this.findViewById(R.id.edit);
        edit.setOnFocusChangeListener(new NickNameFocusListener());
        edit.addTextChangedListener(new NickNameTextWatcher());
    }

    public class NickNameFocusListener implements OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            View line = NickNameInput.this.findViewById(R.id.line);
            line.setBackgroundColor(getResources().getColor(hasFocus ? R.color.xn_line_s : R.color.xn_line));
        }
    }

    public class NickNameTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // TextWatcher never passes a negative count, so visibility depends only on the trimmed
            // text: "  " hides the button and " a" shows it.
            if (count >= 0 && s.toString().trim().length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            TextView numText = NickNameInput.this.findViewById(R.id.num);
            // Counts untrimmed characters, so "Ann " shows "4 / 50"; no length limit is set in
            // this class.
            numText.setText(s.toString().length() + " / 50");
        }
    }
}
