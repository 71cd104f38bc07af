/*
 * Shows the phone bound to an account, or an empty state, and opens the binding screen from a
 * single button. The number comes from saved state first and the intent second. When the binding
 * screen returns RESULT_OK with a "phone" extra, the number is written into the stored account,
 * shown, and phoneBound is set. Leaving by back or up then returns that number as this activity's
 * result. Both phone and phoneBound survive recreation through the saved-instance bundle.
 */
package com.transsion.xuanniao.account.bind.phone.view;

import account.util.AccountUtils;
import app.account.store.AccountManager;
import app.account.widget.ThrottledClickListener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.BidiFormatter;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.transsion.widgetslib.view.OverBoundNestedScrollView;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;

import tech.palm.lib.athena.AthenaImpl;

public class ManagePhoneActivity extends BaseActivity {
    public String accountId;
    public int requestCode = 1001;
    public String phone;
    /**
     * True only after a bind finished during this screen's life; it decides whether leaving sets a
     * result.
     */
    public boolean phoneBound = false;
    public BidiFormatter bidiFormatter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_manage_phone);
        accountId = getIntent().getStringExtra("accountId");
        getActionBar().setTitle(getString(R.string.xn_phone_num));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Saved state wins over the intent; a missing or empty saved phone falls through to the
        // intent's "phone" extra.
        if (savedInstanceState != null && savedInstanceState.containsKey("phone")) phone = savedInstanceState.getString("phone");
        if (TextUtils.isEmpty(phone)) phone = getIntent().getStringExtra("phone");
        if (savedInstanceState != null) phoneBound = savedInstanceState.getBoolean("phoneBound");
        showPhone(phone);

    }

    @Override
    public void onResume() {
        super.onResume();
        final View placeHolder = findViewById(R.id.placeholder);
        ViewGroup.LayoutParams lp = placeHolder.getLayoutParams();
        lp.height = getNavigationBarHeight();
        placeHolder.setLayoutParams(lp);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Without a bind on this screen no result is set, so the caller receives the default
            // cancelled result.
            if (phoneBound) {
                Intent ret = new Intent();
                ret.putExtra("phone", phone);
                setResult(Activity.RESULT_OK, ret);
            }
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (phoneBound) {
            Intent ret = new Intent();
            ret.putExtra("phone", phone);
            setResult(Activity.RESULT_OK, ret);
        }
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty phone is not saved, so after recreation onCreate falls back to the intent
        // value.
        if (!TextUtils.isEmpty(phone)) outState.putString("phone", phone);
        outState.putBoolean("phoneBound", phoneBound);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result carrying data, sent for this request code, counts as a finished bind.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK && data != null) {
            phoneBound = true;
            phone = data.getStringExtra("phone");
            AccountRes account = AccountManager.Holder.INSTANCE.loadAccount(this);
            if (account != null) {
                account.phone = phone;
                AccountManager.Holder.INSTANCE.saveAccount(this, account);
            }
            showPhone(phone);
        }
    }
    @SuppressLint("StringFormatInvalid")
    public final void showPhone(String phone) {
        // An empty or null phone shows the empty layout and hides the title, number and tips; a
        // phone does the reverse.
        int emptyVit = TextUtils.isEmpty(phone) ? View.VISIBLE : View.GONE;
        int contentVit = TextUtils.isEmpty(phone) ? View.GONE : View.VISIBLE;
        findViewById(R.id.emptyL).setVisibility(emptyVit);
        Button bindBtn = findViewById(R.id.bindBtn);
        // The listener is replaced on every call, so repeated calls leave exactly one listener on
        // the button.
        bindBtn.setOnClickListener(new ManageBindClickListener());
        // The button reads "bind" in the primary style when no phone exists and "change" in the
        // gray style otherwise.
        if (TextUtils.isEmpty(phone)) {
            bindBtn.setText(R.string.xn_bind_phone);
            bindBtn.setTextColor(getColorStateList(R.color.os_button_on_color_selector));
            bindBtn.setBackgroundResource(R.drawable.os_btn_big);
        } else {
            bindBtn.setText(R.string.xn_change);
            bindBtn.setTextColor(getColorStateList(R.color.os_platform_basic_color_selector));
            bindBtn.setBackgroundResource(R.drawable.os_btn_big_gray);
        }
        TextView titleView = findViewById(R.id.title);
        bidiFormatter = BidiFormatter.getInstance();
        titleView.setText(getFormattedString(R.string.xn_bound, " "));
        titleView.setVisibility(contentVit);
        TextView phoneView = findViewById(R.id.phone);
        phoneView.setVisibility(contentVit);
        // Wrapping the formatted number as left-to-right keeps its digits and separators in order
        // inside right-to-left text.
        phoneView.setText(bidiFormatter.unicodeWrap(AccountUtils.formatPhone(phone), TextDirectionHeuristics.LTR));
        findViewById(R.id.tips).setVisibility(contentVit);
        ((TextView) findViewById(R.id.unboundTips)).setText(getFormattedString(R.string.xn_unbind_tips, getString(R.string.xn_phone_middle)));
        ((TextView) findViewById(R.id.tips)).setText(getFormattedString(R.string.xn_bind_tips, getString(R.string.xn_phone_middle)));
        OverBoundNestedScrollView scrollView = findViewById(R.id.scrollView);
        scrollView.setUpOverScroll();
    }

    public class ManageBindClickListener extends ThrottledClickListener {
        @Override
        public void onThrottledClick(View v) {
            if (v.getId() == R.id.bindBtn) {
                // The start is reported with 1 when a phone already exists, meaning a change, and
                // 0 for a first bind.
                AthenaImpl.getInstance(ManagePhoneActivity.this).bindStart("phone",!TextUtils.isEmpty(phone)? 1 : 0);
                Intent intent = new Intent(ManagePhoneActivity.this, BindingPhoneActivity.class);
                intent.putExtra("accountId", accountId);
                // The result arrives in onActivityResult under this same request code.
                startActivityForResult(intent, requestCode);
            }
        }
    }
}
