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
        if (getApplicationContext().getSharedPreferences("AccountPrefs", 0).getBoolean("is_logged_in", false)) {
            AccountRes loadAccount = AccountManager.Holder.INSTANCE.loadAccount(this);
            this.accountRes = loadAccount;
            if (loadAccount != null && loadAccount.existPassword) {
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
        AccountRes accountRes = this.accountRes;
        if (accountRes == null) {
            return "";
        }
        return accountRes.username;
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

    public final void showClearDialog() {
        PromptDialog dialog = this.promptDialog;
        if (dialog == null) {
            this.promptDialog = new PromptDialog.Builder(this, R.style.dialog_soft_input).setTitle(getString(R.string.xn_clear_title)).setMessage(getString(R.string.xn_clear_note)).setCanceledOnTouchOutside(false).setPositiveButton(getString(R.string.xn_clear_all), null).setNegativeButton(getString(R.string.xn_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SettingVerifyPwdActivity.this.finish();
                }
            }).show();
            this.promptDialog.getButton(-1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingVerifyPwdActivity.this.promptDialog.dismiss();
                    SettingVerifyPwdActivity.this.setResult(RESULT_OK);
                    SettingVerifyPwdActivity.this.finish();
                }
            });
        } else if (!dialog.isShowing()) {
            this.promptDialog.show();
        }
    }
}
