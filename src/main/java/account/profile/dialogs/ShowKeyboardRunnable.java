package account.profile.dialogs;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;

public class ShowKeyboardRunnable implements Runnable {
    public final BaseActivity activity;
    public final InputDialogHolder owner;
    public ShowKeyboardRunnable(InputDialogHolder owner, BaseActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void run() {
        owner.input.setFocusable(true);
        owner.input.setFocusableInTouchMode(true);
        owner.input.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(owner.input, InputMethodManager.SHOW_IMPLICIT);
    }
}
