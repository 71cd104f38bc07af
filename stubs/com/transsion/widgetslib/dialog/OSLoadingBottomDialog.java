// Stand-in for the OS widget library's loading dialog builder (com.transsion.widgetslib): a Dialog with a spinner and the message.
package com.transsion.widgetslib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class OSLoadingBottomDialog {
    public final Context context;
    public String message;

    public OSLoadingBottomDialog(Context context) {
        this.context = context;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Dialog create() {
        Dialog dialog = new Dialog(context);
        LinearLayout root = new LinearLayout(context);
        root.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        root.addView(text);
        dialog.setContentView(root);
        dialog.setCancelable(false);
        return dialog;
    }
}
