/*
 * Shows the email bound to an account, or an empty state, and opens BindingEmailActivity to bind
 * or change it. The current email comes from saved state, or else from the "email" intent extra. A
 * RESULT_OK reply from the bind screen replaces it, saves it to the stored account, redraws the
 * screen and sets emailChanged. On leaving by back or the up button, a changed email is returned
 * under "email" with RESULT_OK; otherwise no result is set here. email and emailChanged survive
 * recreation through the instance state bundle.
 */
package com.transsion.xuanniao.account.bind.email.view;

import app.account.store.AccountManager;
import app.account.widget.ThrottledClickListener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

public class ManageEmailActivity extends BaseActivity {
    public String accountId;
    public String email;
    /**
     * Passed to startActivityForResult and matched in onActivityResult to recognise the bind
     * screen's reply.
     */
    public int bindRequestCode = 1001;
    /**
     * Becomes true only after a successful bind result, and decides whether leaving returns the
     * email.
     */
    public boolean emailChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_manage_email);
        // get account id
        accountId = getIntent().getStringExtra("accountId");

        getActionBar().setTitle(getString(R.string.xn_email));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState != null && savedInstanceState.containsKey("email")) {
            email = savedInstanceState.getString("email");
        }
        if (savedInstanceState != null) {
            emailChanged = savedInstanceState.getBoolean("emailChanged");
        }
        // Saved state wins; the intent extra is used only when nothing non-empty was saved, as on
        // first launch.
        if (TextUtils.isEmpty(email)) {
            email = getIntent().getStringExtra("email");
        }
        showEmail(email);
    }

    @Override
    public void onResume() {
        super.onResume();
        // bottom navigation
        View placeholderView = findViewById(R.id.placeholder);
        ViewGroup.LayoutParams layoutParams = placeholderView.getLayoutParams();
        layoutParams.height = getNavigationBarHeight();
        placeholderView.setLayoutParams(layoutParams);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The result is set before finish so the caller receives the new email.
            if (emailChanged) {
                Intent intent = new Intent();
                intent.putExtra("email", email);
                setResult(Activity.RESULT_OK, intent);
            }
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (emailChanged) {
            Intent intent = new Intent();
            intent.putExtra("email", email);
            setResult(Activity.RESULT_OK, intent);
        }
        // The result is set before the base back handling runs.
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty email is not saved, so after recreation onCreate falls back to the intent
        // extra.
        if (!TextUtils.isEmpty(email))
            outState.putString("email", email);
        outState.putBoolean("emailChanged", emailChanged);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores canceled results, other request codes and a null intent; a missing extra gives
        // null, which showEmail treats as no email.
        if (requestCode == bindRequestCode && resultCode == Activity.RESULT_OK && data != null) {
            emailChanged = true;
            email = data.getStringExtra("email");
            // update local account
            AccountRes accountRes = AccountManager.Holder.INSTANCE.loadAccount(this);
            if (accountRes != null) {
                accountRes.email = email;
                AccountManager.Holder.INSTANCE.saveAccount(this, accountRes);
            }

            showEmail(email);
        }
    }

    @SuppressLint("StringFormatInvalid")
    public final void showEmail(String email) {
        View emptyL = findViewById(R.id.emptyL);
        emptyL.setVisibility(TextUtils.isEmpty(email) ? View.VISIBLE : View.GONE);

        // bind and change btn
        Button bindBtn = findViewById(R.id.bindBtn);
        bindBtn.setOnClickListener(new ManageBindButtonClickListener());
        if (TextUtils.isEmpty(email)) {
            bindBtn.setText(R.string.xn_bind_email);
            bindBtn.setTextColor(getColorStateList(R.color.os_button_on_color_selector));
            bindBtn.setBackgroundResource(R.drawable.os_btn_big);
        } else {
            bindBtn.setText(R.string.xn_change);
            bindBtn.setTextColor(getColorStateList(R.color.os_platform_basic_color_selector));
            bindBtn.setBackgroundResource(R.drawable.os_btn_big_gray);
        }

        // bound email
        TextView title = findViewById(R.id.title);
        title.setText(getFormattedString(R.string.xn_bound, email));
        title.setVisibility(TextUtils.isEmpty(email) ? View.GONE : View.VISIBLE);

        View tips = findViewById(R.id.tips);
        tips.setVisibility(TextUtils.isEmpty(email) ? View.GONE : View.VISIBLE);

        // initialize ui
        TextView unboundTips = findViewById(R.id.unboundTips);
        unboundTips.setText(getFormattedString(R.string.xn_unbind_tips, getString(R.string.xn_email_middle)));
        // The same view as tips above, now given the bind tips text.
        TextView bindTips = findViewById(R.id.tips);
        bindTips.setText(getFormattedString(R.string.xn_bind_tips, getString(R.string.xn_email_middle)));

        // initialize ui
        OverBoundNestedScrollView scrollView = findViewById(R.id.scrollView);
        scrollView.setUpOverScroll();
    }

    public class ManageBindButtonClickListener extends ThrottledClickListener {
        public final ManageEmailActivity activity = ManageEmailActivity.this;

        @Override
        public void onThrottledClick(View view) {
            if (view.getId() == R.id.bindBtn) {
                // Records 1 when an email is already bound, meaning a change, and 0 for a first
                // bind.
                AthenaImpl.getInstance(activity).bindStart("email", !TextUtils.isEmpty(activity.email) ? 1 : 0);
                // bind email
                Intent intent = new Intent(activity, BindingEmailActivity.class);
                intent.putExtra("accountId", activity.accountId);
                // The reply arrives in onActivityResult under this request code.
                activity.startActivityForResult(intent, activity.bindRequestCode);
            }
        }
    }
}
