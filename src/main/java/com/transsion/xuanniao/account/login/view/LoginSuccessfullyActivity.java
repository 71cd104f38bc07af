package com.transsion.xuanniao.account.login.view;

import app.account.ui.BrandUtils;
import app.account.widget.ThrottledClickListener;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.model.data.LoginRes;

import java.io.Serializable;
import java.util.ArrayList;

import tech.palm.lib.athena.AthenaImpl;

/**
 * Shown after login. It lists the third-party accounts from the "loginRes" extra and a three-line
 * merge title.
 */
public class LoginSuccessfullyActivity extends BaseActivity {

    public LoginRes loginRes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_login_successfully);
        //noinspection ConstantConditions
        getActionBar().setTitle(BrandUtils.replaceBrandName(getString(R.string.xn_login_app)));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        Serializable serializable = getIntent().getSerializableExtra("loginRes");
        // A missing or different extra leaves loginRes null, and the account list is then skipped.
        if (serializable instanceof LoginRes) {
            loginRes = (LoginRes) serializable;
        }
        AthenaImpl.getInstance(this).oldUserLoginSuccessShow();
        findViewById(R.id.okButton).setOnClickListener(new OkButtonListener());
        if (loginRes != null && loginRes.getLoginedThird()!= null)  {
            TextView oldAccounts = findViewById(R.id.oldAccounts);
            // Lets a long account list scroll inside the TextView.
            oldAccounts.setMovementMethod(ScrollingMovementMethod.getInstance());
            ArrayList<LoginRes.AuthorizeThird> list = loginRes.getLoginedThird();
            String midpoint = getString(R.string.xn_midpoint);
            StringBuffer result = new StringBuffer();
            for (int i = 0; i < list.size(); i++) {
                // Each account becomes one line: the midpoint string, then the display name. Two
                // accounts give two lines plus a trailing newline.
                result.append(midpoint).append(list.get(i).displayName).append("\n");
            }
            oldAccounts.setText(result.toString());
        }
        TextView mergeTitle = findViewById(R.id.mergeTitle);
        StringBuilder line1 = new StringBuilder();
        line1.append(BrandUtils.replaceBrandName(getString(R.string.xn_merge_title)));
        line1.append("\n");
        line1.append(getString(R.string.xn_merge_title_1));
        line1.append("\n");
        line1.append(getString(R.string.xn_merge_title_2));
        mergeTitle.setText(line1.toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes the screen and the item is still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public class OkButtonListener extends ThrottledClickListener {
        @Override
        public void onThrottledClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.okButton) {
                finish();
            }
        }
    }
}
