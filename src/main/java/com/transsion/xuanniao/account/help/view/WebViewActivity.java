package com.transsion.xuanniao.account.help.view;

import app.privacy.ui.NoWifiRetryListener;
import app.privacy.ui.PolicyChromeClient;
import app.privacy.ui.PolicyWebViewClient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.widget.NoWifiPage;

/** Shows the web page it is given (agreements, policies); without a network it shows the retry page. */
public class WebViewActivity extends BaseActivity {
    public ProgressBar progressBar;
    public NoWifiPage noWifiPage;
    public String url;
    public WebView webView;

    public static void openUrl(Context context, int titleRes, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", titleRes);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_web_view);
        getActionBar().setTitle(getString(getIntent().getIntExtra("title", R.string.xn_privacy_policy)));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        url = getIntent().getStringExtra("url");
        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);
        webView.setWebViewClient(new PolicyWebViewClient(this));
        webView.setWebChromeClient(new PolicyChromeClient(this));
        noWifiPage = new NoWifiPage(this);
        noWifiPage.setReload(new NoWifiRetryListener(this));
        noWifiPage.attach(this);
        noWifiPage.reloadListener.onReload();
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
        webView.destroy();
    }
}
