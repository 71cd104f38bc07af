package com.transsion.xuanniao.account.bind.third.view;

import app.account.session.AppConfig;
import app.account.third.dialog.ManageEmailClickListener;
import app.account.third.dialog.ManagePhoneClickListener;
import app.account.third.presenter.TripartitePresenter;
import app.account.third.presenter.TripartiteView;
import app.account.widget.ThrottledClickListener;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.model.data.LoginThird;

import tech.palm.lib.net.UrlHost;

/** The third-party accounts (Facebook 1, Google 2, LINE 7, VK 8) linked to the account: link or unlink them. */
public class TripartiteListActivity extends BaseActivity implements TripartiteView {
    public static final int[] TYPES = {LoginThird.FACEBOOK_TYPE, LoginThird.GOOGLE_TYPE, LoginThird.LINE_TYPE, LoginThird.VK_TYPE};
    public static final int[] BUTTONS = {R.id.facebookBtn, R.id.googleBtn, R.id.lineBtn, R.id.vkBtn};
    public TripartitePresenter presenter;
    public boolean havePhoneOrEmail;
    public boolean[] bound = new boolean[TYPES.length];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_tripartite_list);
        getActionBar().setTitle(getString(R.string.xn_third_accounts));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        presenter = new TripartitePresenter();
        presenter.view = this;
        presenter.accountId = getIntent().getStringExtra("accountId");
        havePhoneOrEmail = getIntent().getBooleanExtra("havePhoneOrEmail", false);
        ThirdClickListener listener = new ThirdClickListener();
        for (int i = 0; i < TYPES.length; i++) {
            View button = findViewById(BUTTONS[i]);
            button.setTag(i);
            button.setOnClickListener(listener);
        }
        presenter.loadTripartiteList();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter.needRefresh) {
            presenter.needRefresh = false;
            presenter.loadTripartiteList();
        }
    }

    @Override
    public void refreshList() {
        bound = new boolean[]{presenter.hasFacebook(), presenter.hasGoogle(), presenter.hasLine(), presenter.hasVk()};
        for (int i = 0; i < TYPES.length; i++) {
            ((Button) findViewById(BUTTONS[i])).setText(bound[i] ? R.string.xn_unlink : R.string.xn_link);
        }
    }

    @Override
    public void showToken(int thirdType, String token) {
        try {
            String url = UrlHost.getH5LoginHost()
                    + "/auth-page/authBind?actionType=0&authType=" + thirdType
                    + "&authToken=" + token
                    + "&clientId=" + AppConfig.INSTANCE.clientId
                    + "&pkgName=" + getPackageName();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            presenter.needRefresh = true;
        } catch (Exception e) {
            showToast(getString(R.string.xn_browser_unavailable));
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
        }
    }

    public final void showBindFirstDialog() {
        PromptDialog dialog = new PromptDialog.Builder(this, R.style.dialog_soft_input)
                .setMessage(getString(R.string.xn_bind_before_unlink))
                .setPositiveButton(getString(R.string.xn_bind_phone), null)
                .setNegativeButton(getString(R.string.xn_bind_email), null).show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ManagePhoneClickListener(this, dialog));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new ManageEmailClickListener(this, dialog));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            havePhoneOrEmail = true;
        }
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

    public class ThirdClickListener extends ThrottledClickListener {
        @Override
        public void onThrottledClick(View v) {
            int i = (Integer) v.getTag();
            if (!bound[i]) {
                presenter.applyToken(TYPES[i]);
            } else if (!havePhoneOrEmail && presenter.tripartiteList.size() == 1) {
                showBindFirstDialog();
            } else {
                presenter.unbindThirdAccount(TYPES[i]);
            }
        }
    }
}
