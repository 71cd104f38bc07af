/*
 * Confirms clearing for a factory-settings reset. When the logged-in account has a password, it
 * runs the inherited password check first; otherwise it goes straight to a confirmation dialog.
 * Passing the check also opens that dialog, and only its clear button returns RESULT_OK.
 */
package com.transsion.xuanniao.account.pwd.view;

import app.account.store.AccountManager;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.model.data.AccountRes;

public class SettingVerifyPwdActivity extends VerifyPwdActivity {
    public AccountRes accountRes;
    public PromptDialog promptDialog;

    @Override
    public void setupViews() {
        // accountRes is loaded only here; it stays null when not logged in, and getAccountId turns
        // that into an empty string.
        if (getApplicationContext().getSharedPreferences("AccountPrefs", MODE_PRIVATE).getBoolean("is_logged_in", false)) {
            this.accountRes = AccountManager.Holder.INSTANCE.loadAccount(this);
            if (this.accountRes != null && this.accountRes.existPassword) {
                super.setupViews();
                return;
            }
        }
        // Without a password there is nothing to verify, so go straight to the confirmation dialog
        getActionBar().setTitle("");
        showClearDialog();
    }

    @Override
    public String getOperationText() {
        return getString(R.string.xn_restore_factory_settings);
    }

    @Override
    public String getAccountId() {
        if (this.accountRes == null) {
            return "";
        }
        return this.accountRes.username;
    }

    @Override
    public void onSuccess() {
        Log.d("com.palm.id.log", "check pwd success");
        showClearDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    /**
     * Builds the dialog once and later only re-shows it when hidden. The clear button's listener
     * is attached after show() through getButton, since the builder got null for it; it dismisses,
     * sets RESULT_OK and finishes. Cancel finishes without calling setResult here.
     */
    public final void showClearDialog() {
        if (this.promptDialog == null) {
            this.promptDialog = new PromptDialog.Builder(this, R.style.dialog_soft_input).setTitle(getString(R.string.xn_clear_title)).setMessage(getString(R.string.xn_clear_note)).setCanceledOnTouchOutside(false).setPositiveButton(getString(R.string.xn_clear_all), null).setNegativeButton(getString(R.string.xn_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SettingVerifyPwdActivity.this.finish();
                }
            }).show();
            this.promptDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingVerifyPwdActivity.this.promptDialog.dismiss();
                    SettingVerifyPwdActivity.this.setResult(RESULT_OK);
                    SettingVerifyPwdActivity.this.finish();
                }
            });
        } else if (!this.promptDialog.isShowing()) {
            this.promptDialog.show();
        }
    }
}
