// Stand-in for the OS widget library's PromptDialog (com.transsion.widgetslib): an AlertDialog-like Dialog with its view built in code.
package com.transsion.widgetslib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PromptDialog extends Dialog {
    public Button positiveButton;
    public Button negativeButton;

    public PromptDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public Button getButton(int which) {
        return which == BUTTON_POSITIVE ? positiveButton : negativeButton;
    }

    public Button addButton(LinearLayout bar, CharSequence text, DialogInterface.OnClickListener listener, int which) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setVisibility(text == null ? View.GONE : View.VISIBLE);
        button.setOnClickListener(new ButtonClickListener(this, listener, which));
        bar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public static class ButtonClickListener implements View.OnClickListener, AdapterView.OnItemClickListener {
        public final PromptDialog dialog;
        public final DialogInterface.OnClickListener listener;
        public final int which;

        public ButtonClickListener(PromptDialog dialog, DialogInterface.OnClickListener listener, int which) {
            this.dialog = dialog;
            this.listener = listener;
            this.which = which;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onClick(dialog, which);
            }
            dialog.dismiss();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            listener.onClick(dialog, position);
            dialog.dismiss();
        }
    }

    public static class Builder {
        public final Context context;
        public final int themeResId;
        public CharSequence title;
        public CharSequence message;
        public int viewResId;
        public View view;
        public CharSequence positiveText;
        public CharSequence negativeText;
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        public CharSequence[] items;
        public int checkedItem = -1;
        public DialogInterface.OnClickListener itemListener;
        public boolean cancelable = true;
        public boolean canceledOnTouchOutside = true;
        public DialogInterface.OnKeyListener keyListener;

        public Builder(Context context, int themeResId) {
            this.context = context;
            this.themeResId = themeResId;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int resId) {
            return setTitle(context.getText(resId));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int resId) {
            return setMessage(context.getText(resId));
        }

        public Builder setView(int layoutResId) {
            this.viewResId = layoutResId;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(resId), listener);
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.itemListener = listener;
            return this;
        }

        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            this.checkedItem = checkedItem;
            return setItems(items, listener);
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
            this.keyListener = listener;
            return this;
        }

        public PromptDialog create() {
            PromptDialog dialog = new PromptDialog(context, themeResId);
            Context themed = dialog.getContext();
            LinearLayout root = new LinearLayout(themed);
            root.setOrientation(LinearLayout.VERTICAL);
            if (title != null) {
                TextView titleView = new TextView(themed);
                titleView.setText(title);
                root.addView(titleView);
            }
            if (message != null) {
                TextView messageView = new TextView(themed);
                messageView.setText(message);
                root.addView(messageView);
            }
            if (viewResId != 0) {
                root.addView(LayoutInflater.from(themed).inflate(viewResId, root, false));
            }
            if (view != null) {
                root.addView(view);
            }
            if (items != null) {
                ListView list = new ListView(themed);
                list.setAdapter(new ArrayAdapter<>(themed, checkedItem < 0 ? android.R.layout.simple_list_item_1
                        : android.R.layout.simple_list_item_single_choice, items));
                if (checkedItem >= 0) {
                    list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    list.setItemChecked(checkedItem, true);
                }
                list.setOnItemClickListener(new ButtonClickListener(dialog, itemListener, 0));
                root.addView(list);
            }
            LinearLayout bar = new LinearLayout(themed);
            dialog.negativeButton = dialog.addButton(bar, negativeText, negativeListener, BUTTON_NEGATIVE);
            dialog.positiveButton = dialog.addButton(bar, positiveText, positiveListener, BUTTON_POSITIVE);
            root.addView(bar);
            dialog.setContentView(root);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setOnKeyListener(keyListener);
            return dialog;
        }

        public PromptDialog show() {
            PromptDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
