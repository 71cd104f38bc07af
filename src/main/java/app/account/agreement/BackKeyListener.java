package app.account.agreement;

import android.content.DialogInterface;
import android.view.KeyEvent;

public class BackKeyListener implements DialogInterface.OnKeyListener {
    public final PolicyDialog policyDialog;

    public BackKeyListener(PolicyDialog policyDialog) {
        this.policyDialog = policyDialog;
    }

    // the note must be answered: the back key does not close it
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
