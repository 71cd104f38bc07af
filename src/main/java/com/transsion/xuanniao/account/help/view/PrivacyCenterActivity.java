package com.transsion.xuanniao.account.help.view;

import app.account.widget.ThrottledClickListener;
import app.policy.presenter.PolicyPresenter;
import app.policy.presenter.PolicyView;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.model.data.PolicyRes;

/** Privacy centre: opens the user agreement and the privacy policy. */
public class PrivacyCenterActivity extends BaseActivity implements PolicyView {
    public PolicyPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_privacy_center);
        getActionBar().setTitle(getString(R.string.xn_privacy_center));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        presenter = new PolicyPresenter();
        presenter.view = this;
        RowClickListener listener = new RowClickListener();
        findViewById(R.id.agreementL).setOnClickListener(listener);
        findViewById(R.id.policyL).setOnClickListener(listener);
    }

    @Override
    public void showPolicy(PolicyRes data, String type) {
        if ("usage".equals(type)) {
            WebViewActivity.openUrl(this, R.string.xn_user_agreement, data.usageUrl);
        } else {
            WebViewActivity.openUrl(this, R.string.xn_privacy_policy, data.privacyUrl);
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

    public class RowClickListener extends ThrottledClickListener {
        @Override
        public void onThrottledClick(View v) {
            presenter.loadPolicy(v.getId() == R.id.agreementL ? "usage" : "Policy");
        }
    }
}
