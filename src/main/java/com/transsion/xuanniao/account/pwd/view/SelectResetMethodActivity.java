/*
 * Lets the user reset a forgotten password by phone or email. A click starts the matching
 * verification screen; when it returns OK, the phone, email, ticket and verification code it sends
 * back are forwarded to SetPwdActivity in reset mode. When that screen returns OK, the remembered
 * phone and email are handed back to this activity's caller. The phone and email fields carry
 * state between these two results.
 */
package com.transsion.xuanniao.account.pwd.view;

import app.account.widget.ThrottledClickListener;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.transsion.widgetslib.view.OverBoundNestedScrollView;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.help.view.PrivacyCenterActivity;
import com.transsion.xuanniao.account.verify.view.VerifyEmailActivity;
import com.transsion.xuanniao.account.verify.view.VerifyPhoneActivity;

import tech.palm.lib.athena.AthenaImpl;

public class SelectResetMethodActivity extends BaseActivity {
    /**
     * Kept from the verification result so they are still at hand when SetPwdActivity returns.
     */
    public String email;
    /**
     * Request codes must stay distinct, since onActivityResult tells the three sub-screens apart
     * only by them.
     */
    public int emailRequestCode = 2002;
    public String phoneNumber;
    public int phoneRequestCode = 2001;
    public int setPwdRequestCode = 2003;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_select_reset_method);
        AthenaImpl.getInstance(this).forgotPasswordShow();
        setupActionBar();
        View.OnClickListener listener = new ResetMethodClickListener();
        findViewById(R.id.phoneButton).setOnClickListener(listener);
        findViewById(R.id.emailButton).setOnClickListener(listener);
        ((OverBoundNestedScrollView) findViewById(R.id.scrollView)).setUpOverScroll();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public final void setupActionBar() {
        ActionBar actionBar = getActionBar();
        // The mask covers custom view, title and home, and only the custom-view bit is set. So the
        // title and home icon are hidden while the custom layout is shown.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setCustomView(R.layout.xn_action_bar);
        ((TextView) actionBar.getCustomView().findViewById(R.id.title)).setText(getString(R.string.xn_forget_pwd_title));
        // The question icon in the custom bar opens the privacy center.
        actionBar.getCustomView().findViewById(R.id.questionImage).setOnClickListener(view -> startActivity(new Intent(this, PrivacyCenterActivity.class)));
    }

    public class ResetMethodClickListener extends ThrottledClickListener {
        public final SelectResetMethodActivity activity;

        public ResetMethodClickListener() {
            this.activity = SelectResetMethodActivity.this;
        }

        @Override
        public void onThrottledClick(View v) {
            // Each button records its analytics event before starting its verification screen for
            // a result.
            if (v.getId() == R.id.phoneButton) {
                AthenaImpl.getInstance(this.activity).resetByPhoneCl();
                Intent intent = new Intent(this.activity, VerifyPhoneActivity.class);
                // startActivityForResult is the outer activity's method, so results arrive in
                // SelectResetMethodActivity.onActivityResult.
                startActivityForResult(intent, phoneRequestCode);
            } else if (v.getId() == R.id.emailButton) {
                AthenaImpl.getInstance(this.activity).resetByEmailCl();
                Intent intent = new Intent(this.activity, VerifyEmailActivity.class);
                startActivityForResult(intent, emailRequestCode);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Verification results: OK with data moves on to setting the new password, result code
        // 1001 closes this screen too, and anything else leaves it open.
        if (requestCode == this.emailRequestCode || requestCode == this.phoneRequestCode) {
            if (resultCode == RESULT_OK && data != null) {
                this.phoneNumber = data.getStringExtra("phone");
                this.email = data.getStringExtra("email");
                Intent intent = new Intent(this, SetPwdActivity.class);
                // Both flags are set. isReset makes SetPwdActivity read the email, phone, ticket
                // and code extras, and pwdChange selects its change-password title and full format
                // list.
                intent.putExtra("pwdChange", true);
                intent.putExtra("isReset", true);
                intent.putExtra("email", this.email);
                intent.putExtra("phone", this.phoneNumber);
                intent.putExtra("ticket", data.getStringExtra("ticket"));
                intent.putExtra("verification_code", data.getStringExtra("verification_code"));
                startActivityForResult(intent, this.setPwdRequestCode);
            } else if (resultCode == 1001) {
                finish();
            }
        } else if (requestCode == this.setPwdRequestCode && resultCode == RESULT_OK) {
            // A successful set-password result is passed back with phone and/or email extras;
            // empty values are left out.
            Intent req = new Intent();
            if (!TextUtils.isEmpty(this.phoneNumber)) {
                // Keep only the number part of a "code-number" phone value
                if (this.phoneNumber.contains("-")) {
                    String[] split = this.phoneNumber.split("-");
                    if (split.length > 1) {
                        // For example "86-12345" becomes "12345"; with more dashes only the second
                        // piece is kept, so "1-2-3" becomes "2".
                        this.phoneNumber = split[1];
                    }
                }
                req.putExtra("phone", this.phoneNumber);
            }
            if (!TextUtils.isEmpty(this.email)) {
                req.putExtra("email", this.email);
            }
            setResult(resultCode, req);
            finish();
        }
    }
}
