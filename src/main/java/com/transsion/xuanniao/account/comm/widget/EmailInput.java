/*
 * Wraps an inflated edit field and shows a popup list of full email address suggestions while the
 * user types. Before each edit, the text watcher records the current length. For edits that grow
 * the text by at most one character while the field is focused, it calls updateAssociation. That
 * method builds the popup and adapter when none is showing, asks the adapter whether anything
 * matches, and then either schedules a delayed show or dismisses the popup. Picking an item sets
 * itemClicked before setText, so the text change that follows is swallowed once. Focus loss
 * dismisses the popup, and every dismissal is reported through AssociationListener.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatImageView;

import app.account.widget.EmailSuggestAdapter;

import com.transsion.core.utils.ScreenUtil;
import com.transsion.effectengine.bounceeffect.OverScrollDecorHelper;
import com.transsion.xuanniao.account.R;

public class EmailInput extends FrameLayout {
    public EditText edit;
    public EmailSuggestAdapter emailAdapter;
    public PopupWindow emailAssociation;
    public AssociationListener associationListener;
    /**
     * One-shot flag set by a list click; it is cleared either by the next updateAssociation call
     * or by the multi-character branch of the watcher.
     */
    public boolean itemClicked;
    public EditFocusListener editFocusListener;

    /**
     * This constructor neither inflates the layout nor assigns edit; only the attribute
     * constructor wires up the child views and listeners.
     */
    public EmailInput(Context context) {
        super(context);
    }

    public EmailInput(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.xn_email_input, this, true);

        // Must run after inflation because it looks up the line and edit children; it recycles the
        // TypedArray itself.
        applyAttributes(context.obtainStyledAttributes(attrs, R.styleable.InputView));

        initListeners();
    }

    /**
     * Length captured in beforeTextChanged and compared in afterTextChanged to tell single
     * keystrokes from larger insertions.
     */
    public int textLengthBefore;

    public class EmailTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Reads the field before the edit is applied, so typing into "abc@g" records 5.
            textLengthBefore = getText().length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Ignore edits that insert more than one character at once
            if (s.length() - textLengthBefore > 1) {
                itemClicked = false;
                return;
            }
            // Text set while the field is unfocused never opens the popup.
            if (edit.hasFocus()) {
                updateAssociation();

            }

        }
    }

    public class EmailFocusListener implements OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            View line = EmailInput.this.findViewById(R.id.line);
            line.setBackgroundColor(getResources().getColor(hasFocus ? R.color.xn_line_s : R.color.xn_line));
            // Dismissing here also fires the popup's dismiss listener, which reports false to
            // associationListener.
            if (!hasFocus) {
                dismissAssociation();
            }
            AppCompatImageView logo = EmailInput.this.findViewById(R.id.logo);
            Drawable drawable = logo.getDrawable();
            drawable.setTint(EmailInput.this.getResources().getColor(hasFocus ? R.color.xn_input_logo_color_s : R.color.xn_input_logo_color, null));

            // The external listener is called only after the underline, popup and logo have been
            // updated.
            if (editFocusListener != null) {
                editFocusListener.onFocusChange(v, hasFocus);
            }
        }
    }

    public void updateAssociation() {
        // The text change caused by picking a suggestion must not reopen the list
        if (itemClicked) {
            itemClicked = false;
            return;
        }

        // A new popup and a new adapter are built whenever none exists or the last one is hidden;
        // a popup that is already showing keeps its adapter and is updated in place.
        if (emailAssociation == null || !emailAssociation.isShowing()) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View rootView = inflater.inflate(R.layout.xn_email_association, null);

            emailAssociation = new PopupWindow(getContext(), null, 0, R.style.OsListPopupWindowStyle);
            // INPUT_METHOD_NEEDED keeps the soft keyboard usable while the popup is open.
            emailAssociation.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            emailAssociation.setWidth(ScreenUtil.getWinWidth() - ScreenUtil.dip2px(32.0F));
            emailAssociation.setContentView(rootView);

            ListView listView = rootView.findViewById(R.id.listView);
            emailAdapter = new EmailSuggestAdapter(getContext());
            listView.setAdapter(emailAdapter);
            // Setting itemClicked before setText lets the text change caused by the pick be
            // ignored once; setText also dismisses the popup.
            listView.setOnItemClickListener((parent, view1, pos, id) -> {
                itemClicked = true;
                EmailInput.this.setText(emailAdapter.getFullAddress(pos));
                emailAssociation.dismiss();
            });

            // Reports false on every dismissal, whether from an item pick, focus loss, no
            // remaining match or setText.
            emailAssociation.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (associationListener != null) {
                        associationListener.onVisibilityChanged(false);
                    }
                }
            });

            OverScrollDecorHelper.setUpOverScroll(listView);
        }

        // The adapter recomputes its suggestions from the current text and returns whether any
        // should be listed.
        boolean showList = emailAdapter.updateSuggestions(getText());
        // Showing with no match dismisses, hidden with a match schedules a show, and showing with
        // a match simply keeps the refreshed list.
        if (emailAssociation.isShowing()) {
            if (!showList) {
                emailAssociation.dismiss();
            }
        } else if (showList) {
            // The listener hears true right away, before the delayed show, even if the re-check
            // below ends up not showing the popup.
            if (associationListener != null) {
                associationListener.onVisibilityChanged(true);
            }
            // The show is posted 200 ms later on the underline view. Because the text may change
            // in that time, it re-checks that the text is non-empty and still matches before
            // anchoring the popup 6 dp below the line.
            EmailInput.this.findViewById(R.id.line).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(EmailInput.this.getText())) {
                        if (emailAdapter.updateSuggestions(EmailInput.this.getText())) {
                            emailAssociation.showAsDropDown(EmailInput.this.findViewById(R.id.line), 0, ScreenUtil.dip2px(6.0F), Gravity.START);
                        }
                    }
                }
            }, 200L);
        }
    }

    public void dismissAssociation() {
        if (emailAssociation != null && emailAssociation.isShowing()) {
            emailAssociation.dismiss();
        }
    }

    public boolean isAssociationShowing() {
        // Returns false until the first popup has been built.
        return emailAssociation != null ? emailAssociation.isShowing() : false;
    }

    public String getText() {
        return edit.getText().toString();
    }

    /**
     * Moves the caret to the end and closes any popup; the text watcher still sees this change.
     */
    public void setText(String content) {
        edit.setText(content);

        Editable ea = edit.getText();
        edit.setSelection(ea.length());

        dismissAssociation();
    }

    public void setEditFocusListener(EditFocusListener editFocusListener) {
        this.editFocusListener = editFocusListener;
    }

    public PopupWindow getEmailAssociation() {
        return emailAssociation;
    }

    public void setEmailAssociation(PopupWindow emailAssociation) {
        this.emailAssociation = emailAssociation;
    }

    public AssociationListener getAssociationListener() {
        return associationListener;
    }

    public void setAssociationListener(AssociationListener associationListener) {
        this.associationListener = associationListener;
    }

    public EditText getEdit() {
        return edit;
    }

    public final void applyAttributes(TypedArray typedArray) {
        String hintStr = typedArray.getString(R.styleable.InputView_hint_resource);

        // show_line defaults to true; false uses INVISIBLE, so the line keeps its layout space.
        boolean showLine = typedArray.getBoolean(R.styleable.InputView_show_line, true);
        View line = EmailInput.this.findViewById(R.id.line);
        line.setVisibility(showLine ? View.VISIBLE : View.INVISIBLE);

        if (hintStr != null && !hintStr.isEmpty()) {
            EditText textView = EmailInput.this.findViewById(R.id.edit);
            textView.setHint(hintStr);
        }

        typedArray.recycle();
    }

    public final void initListeners() {
        // edit is assigned only here, and getText, setText and the focus listener all depend on
        // it.
        edit = EmailInput.this.findViewById(R.id.edit);
        edit.setOnFocusChangeListener(new EmailFocusListener());
        edit.addTextChangedListener(new EmailTextWatcher());
    }

    public interface AssociationListener {
        void onVisibilityChanged(boolean visibility);
    }

    public interface EditFocusListener {
        void onFocusChange(View view, boolean focus);
    }
}
