/*
 * Click handler for the set-password link inside the prompt dialog. It records the click and opens
 * SetPwdActivity for a result on the owner's activity with request code 2002. It then dismisses
 * the dialog so the dialog is gone when the user returns.
 */
package app.account.center.presenter;

import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import app.account.widget.ThrottledClickSpan;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.pwd.view.SetPwdActivity;

import tech.palm.lib.athena.AthenaImpl;

public class SetPwdDialogListener implements ThrottledClickSpan.SpanClickListener {
    public final PromptDialog dialog;
    public final LogoutDialogOwner owner;

    public SetPwdDialogListener(LogoutDialogOwner owner, PromptDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(@NonNull View view) {
        AthenaImpl.getInstance(owner.activity).exitSetPwdPopCl("setpwd");
        Intent intent = new Intent(owner.activity, SetPwdActivity.class);
        owner.activity.startActivityForResult(intent, 2002);
        dialog.dismiss();
    }
}
