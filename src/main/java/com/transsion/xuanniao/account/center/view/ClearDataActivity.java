package com.transsion.xuanniao.account.center.view;

import app.account.center.presenter.ClearDataPresenter;
import app.account.center.presenter.ClearDataView;
import app.account.center.presenter.LogoutDialogOwner;
import app.account.store.AccountManager;
import app.account.widget.ThrottledClickListener;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;

/** Logs the account out on the server; RESULT_OK once done. Without a password the user is warned first. */
public class ClearDataActivity extends BaseActivity implements ClearDataView, LogoutDialogOwner.Callback {
    public ClearDataPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_clear_data);
        getActionBar().setTitle(getString(R.string.xn_logout));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        presenter = new ClearDataPresenter();
        presenter.view = this;
        presenter.account = AccountManager.Holder.INSTANCE.loadAccount(this);
        ((TextView) findViewById(R.id.note)).setText(getFormattedString(R.string.xn_logout_confirm,
                presenter.account != null ? presenter.account.username : ""));
        findViewById(R.id.logoutBtn).setOnClickListener(new LogoutClickListener());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == 2001 || requestCode == 2002) && resultCode == RESULT_OK) {
            presenter.logout();
        }
    }

    @Override
    public void onLogout() {
        presenter.logout();
    }

    @Override
    public void onLogoutSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.view = null;
    }

    public class LogoutClickListener extends ThrottledClickListener {
        @Override
        public void onThrottledClick(View v) {
            if (presenter.account != null && !presenter.account.existPassword) {
                new LogoutDialogOwner(ClearDataActivity.this, presenter.account, ClearDataActivity.this).show();
            } else {
                presenter.logout();
            }
        }
    }
}
