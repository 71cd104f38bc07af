/*
 * Drives the account security screen, which shows the masked bound phone and email, the emergency
 * contact, a set-or-change password label and third-party binding rows. The presenter holds the
 * shared state: the account, loaded from AccountManager, and the emergency contact. Every row
 * click goes through ClickHandler. With a password it starts VerifyPwdActivity under an odd
 * request code; otherwise it shows a set-password dialog. onActivityResult then turns a verified
 * odd code into the matching management screen under an even code, and after that screen returns
 * it reloads the account and redraws.
 */
package com.transsion.xuanniao.account.center.view;

import app.account.sdk.core.center.presenter.SafeCenterPresenter;
import app.account.center.presenter.EmergencyView;
import app.account.store.AccountManager;
import account.util.AccountUtils;
import app.account.widget.ThrottledClickListener;
import app.account.sdk.core.bootstrap.ActionConstants;
import app.account.sdk.core.bootstrap.AppBootstrap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.BidiFormatter;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.palmsdk.PalmID;
import com.transsion.widgetslib.view.OverBoundNestedScrollView;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.bind.contact.view.ManageEmergencyContactActivity;
import com.transsion.xuanniao.account.bind.email.view.ManageEmailActivity;
import com.transsion.xuanniao.account.bind.phone.view.ManagePhoneActivity;
import com.transsion.xuanniao.account.bind.third.view.TripartiteListActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.EmergencyListRes;
import com.transsion.xuanniao.account.pwd.view.SetPwdActivity;
import com.transsion.xuanniao.account.pwd.view.VerifyPwdActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import tech.palm.lib.athena.AthenaImpl;

/**
 * Acts as the presenter's EmergencyView: onCreate sets presenter.view to this instance, and
 * onDestroy clears it again.
 */
public class SafeCenterActivity extends BaseActivity implements EmergencyView {
    /**
     * The management request codes come out as 1002, 1004, 1006 and 1008, between the hard-coded
     * verification codes 1001, 1003, 1005, 1007 and 1009. Changing the base shifts all four, and a
     * clash with a literal would send results to the literal branch, because onActivityResult
     * tests the literal first.
     */
    public int requestPhone = 1001 + 1;
    public int requestEmail = requestPhone + 2;
    public int requestEmergency = requestEmail + 2;
    public int requestThird = requestEmergency + 2;
    public SafeCenterPresenter presenter;
    public BidiFormatter bidiFormatter;
    /**
     * Keeps the accountSecurityShow report to one per activity instance, even when showEmergency
     * runs again after the contact is edited.
     */
    public boolean firstReport = true;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_safe_center);

        presenter = new SafeCenterPresenter();
        presenter.view = this;
        // The account must be loaded before showAccount runs below; otherwise the first draw gets
        // null and leaves every row untouched.
        presenter.account = AccountManager.Holder.INSTANCE.loadAccount(this);

        getActionBar().setTitle(getString(R.string.xn_safe_center));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        final ClickHandler listener = new ClickHandler();
        findViewById(R.id.phoneL).setOnClickListener(listener);
        findViewById(R.id.emailL).setOnClickListener(listener);
        findViewById(R.id.emergencyContactL).setOnClickListener(listener);
        findViewById(R.id.pwdL).setOnClickListener(listener);
        findViewById(R.id.thirdL).setOnClickListener(listener);

        PalmAuthParam authParam = PalmID.instance(this).getAuthParam();
        // When no auth param is available, the third-party rows stay visible; they are hidden only
        // when the param explicitly disables third-party login.
        if (authParam != null && !authParam.isShowTPLogin()) {
            findViewById(R.id.loginML).setVisibility(View.GONE);
            findViewById(R.id.thirdL).setVisibility(View.GONE);
        }

        final OverBoundNestedScrollView scrollView = findViewById(R.id.scrollView);
        scrollView.setUpOverScroll();

        // Must be set before showAccount, which dereferences bidiFormatter whenever a phone or
        // email is present.
        bidiFormatter = BidiFormatter.getInstance();
        showAccount(presenter.account);

        //加载数据
        presenter.refresh();
    }

    /**
     * The action-bar up button simply closes this screen.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Breaks the reference from the presenter back to the destroyed activity.
            presenter.view = null;
        }
    }

    /**
     * Dispatches on request code. Odd codes (1001 to 1009) are password verifications started by
     * ClickHandler, even codes are the management screens started from here, and 9001 is the
     * first-time password setup. Every branch except requestThird acts only on RESULT_OK.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 验证密码成功，进入手机管理
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                // Reports the phone-binding screen view, using the value
                // AccountUtils.isNotEmptyAsInt gives for the current phone, or for an empty string
                // when no account is loaded.
                AthenaImpl.getInstance(this).bindShow("SC", "phone", AccountUtils.isNotEmptyAsInt(presenter.account != null ? presenter.account.phone : ""));
                Intent intent = new Intent(this, ManagePhoneActivity.class);
                intent.putExtra("phone", (presenter.account != null ? presenter.account.phone : ""));
                intent.putExtra("accountId", presenter.getAccountId());
                startActivityForResult(intent, requestPhone);
            }
        }
        // 换绑手机或绑定手机成功
        else if (requestCode == requestPhone) {
            if (resultCode == RESULT_OK) {
                // After a phone change, other components are notified by broadcast. The account is
                // then re-read from AccountManager rather than from the result intent, so the row
                // shows whatever the store now holds.
                AppBootstrap.sendBroadcast(this, ActionConstants.getAction(), null);
                presenter.account = AccountManager.Holder.INSTANCE.loadAccount(this);
                showAccount(presenter.account);
            }
        }
        // 换绑/绑定邮箱流程结束
        else if (requestCode == requestEmail) {
            if (resultCode == RESULT_OK) {
                AppBootstrap.sendBroadcast(this, ActionConstants.getAction(), null);
                presenter.account = AccountManager.Holder.INSTANCE.loadAccount(this);
                showAccount(presenter.account);
            }
        }
        // 验证密码成功，进入邮箱管理
        else if (requestCode == 1003) {
            if (resultCode == RESULT_OK) {
                AthenaImpl.getInstance(this).bindShow("SC", "email", AccountUtils.isNotEmptyAsInt(presenter.account != null ? presenter.account.email : ""));
                Intent intent = new Intent(this, ManageEmailActivity.class);
                intent.putExtra("email", (presenter.account != null ? presenter.account.email : ""));
                intent.putExtra("accountId", presenter.getAccountId());
                startActivityForResult(intent, requestEmail);
            }
        }
        // 修改联系人流程
        else if (requestCode == 1005) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(this, ManageEmergencyContactActivity.class);
                // Passes the contact held in the presenter, which may still be null if nothing has
                // been loaded.
                intent.putExtra("emergency", presenter.emergency);
                intent.putExtra("accountId", presenter.getAccountId());
                startActivityForResult(intent, requestEmergency);
            }
        }
        // 联系人修改结束，返回修改后的联系人信息
        else if (requestCode == requestEmergency) {
            // The edited contact comes back in the result intent. A missing extra, or one of
            // another type, keeps the contact currently shown.
            if (resultCode == RESULT_OK && data != null) {
                Serializable extra = data.getSerializableExtra("emergency");
                if (extra instanceof EmergencyListRes.Emergency) {
                    presenter.emergency = (EmergencyListRes.Emergency) extra;
                    showEmergency(presenter.emergency);
                }
            }
        }
        // 绑定第三方
        else if (requestCode == 1007) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(this, TripartiteListActivity.class);
                // Tells the third-party list whether a phone or email is bound, as computed by the
                // presenter.
                intent.putExtra("havePhoneOrEmail", (presenter.havePhoneOrEmail()));
                intent.putExtra("accountId", presenter.getAccountId());
                startActivityForResult(intent, requestThird);
            }
        }
        // 修改密码
        else if (requestCode == 1009) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(this, SetPwdActivity.class);
                intent.putExtra("pwdChange", true);
                // Started without a result, so the change-password flow never comes back through
                // this method and the row label stays as it is.
                startActivity(intent);
            }
        }
        // 首次设置密码成功
        else if (requestCode == 9001) {
            // On success, existPassword is marked on the cached account, which is saved and
            // redrawn, so the password label switches from set to change.
            if (resultCode == RESULT_OK) {
                if (presenter.account != null) {
                    presenter.account.existPassword = true;
                }
                AccountManager.Holder.INSTANCE.saveAccount(this, presenter.account);
                showAccount(presenter.account);
            }
        }
        // 第三方账号管理返回
        else if (requestCode == requestThird) {
            // Reloads on any result code, cancel included, because bindings may change inside the
            // third-party list before the user leaves it.
            presenter.account = AccountManager.Holder.INSTANCE.loadAccount(this);
            showAccount(presenter.account);
        }
    }

    @Override public Context getContext() {
        return this;
    }

    /**
     * A null account leaves all rows untouched. An empty phone or email shows the unbound text; a
     * present value is masked and wrapped as left-to-right, so digits and symbols keep their order
     * in right-to-left locales.
     */
    public void showAccount(AccountRes account) {
        if (account != null) {
            final TextView phone = findViewById(R.id.phone);
            if (TextUtils.isEmpty(account.phone)) {
                phone.setText(getString(R.string.xn_unbind));
            }
            else {
                phone.setText(bidiFormatter.unicodeWrap((AccountUtils.maskPhone(account.phone)), TextDirectionHeuristics.LTR));
            }
            TextView email = findViewById(R.id.email);
            if (TextUtils.isEmpty(account.email)) {
                email.setText(getString(R.string.xn_unbind));
            }
            else {
                email.setText(bidiFormatter.unicodeWrap((AccountUtils.maskEmail(account.email)), TextDirectionHeuristics.LTR));
            }
            TextView pwdLabel = findViewById(R.id.pwdLabel);
            // The label follows existPassword: change-password when a password exists,
            // set-password otherwise.
            pwdLabel.setText(account.existPassword ? getString(R.string.xn_pwd_change) : getString(R.string.xn_set_pwd));
        }
    }

    /**
     * A null contact shows the unbound text. A phone takes priority over an email. A non-null
     * contact with both fields empty leaves the previous text in place.
     */
    @Override public void showEmergency(EmergencyListRes.Emergency emergency) {
        final TextView emergencyContact = findViewById(R.id.emergencyContact);
        if (emergency != null) {
            if (!TextUtils.isEmpty(emergency.phone)) {
                emergencyContact.setText(bidiFormatter.unicodeWrap((AccountUtils.maskPhone(emergency.phone)), TextDirectionHeuristics.LTR));
            } else if (!TextUtils.isEmpty(emergency.email)) {
                emergencyContact.setText(bidiFormatter.unicodeWrap((AccountUtils.maskEmail(emergency.email)), TextDirectionHeuristics.LTR));
            }
        }
        else {
            emergencyContact.setText(getString(R.string.xn_unbind));
        }
        // The first value to arrive, whether null or not, triggers the screen-view report: for
        // example, a null contact sends EC as 0.
        if (firstReport) {
            //获取第一个值时，上报埋点
            AthenaImpl.getInstance(this).accountSecurityShow(map(emergency != null ? 1 : 0));
            firstReport = false;
        }
    }

    /**
     * Builds the report JSON from 0/1 flags. For example, a bound phone, no email, a contact and a
     * password give PN 1, EM 0, EC 1 and PW 1, with key order following HashMap iteration. With no
     * account it returns an empty string.
     */
    private String map(int emergencyInt) {
        String json = "";
        if (presenter.account != null) {
            Map<String, Object> stringMap = new HashMap<>();
            Gson gson = new Gson();
            stringMap.put("PN", (TextUtils.isEmpty(presenter.account.phone) ? 0 : 1));
            stringMap.put("EM", (TextUtils.isEmpty(presenter.account.email) ? 0 : 1));
            stringMap.put("EC", emergencyInt);
            stringMap.put("PW", (presenter.account.existPassword ? 1 : 0));
            json = gson.toJson(stringMap);
        }
        return json;
    }

    /**
     * Handles all five rows with the same pattern: log the click, then either verify the password
     * or prompt the user to set one. The throttling base class spaces out repeated taps.
     */
    public class ClickHandler extends ThrottledClickListener {
        public final SafeCenterActivity activity;

        public ClickHandler() {
            // Captures the enclosing activity, so every intent and dialog is built from it.
            activity = SafeCenterActivity.this;
        }

        @Override public void onThrottledClick(View v) {
            // The source tags pair with request codes as follows: BP with 1001, BE with 1003, BC
            // with 1005, CP with 1009 and BT with 1007. onActivityResult relies on these codes to
            // pick the next screen.
            if (v.getId() == R.id.phoneL) {
            AthenaImpl.getInstance(activity).bindPhoneCl();
            if (activity.presenter.hasPassword()) {
                Intent intent = new Intent(activity, VerifyPwdActivity.class);
                intent.putExtra("source", "BP");
                intent.putExtra("havePhoneOrEmail", (activity.presenter.havePhoneOrEmail()));
                // The operation extra is a string resource id, an int, not the text itself.
                intent.putExtra("operation", R.string.xn_bind_phone);
                intent.putExtra("accountId", activity.presenter.getAccountId());
                activity.startActivityForResult(intent, 1001);
            }
            else {
                    // Without a password, no request code is used, so onActivityResult is never
                    // reached for this tap.
                    AccountUtils.showSetPasswordDialog(activity, activity.getString(R.string.xn_safe_set_pwd_tips), "security");
            }
        }
            else if (v.getId() == R.id.emailL) {
            AthenaImpl.getInstance(activity).bindMailCl();
            if (activity.presenter.hasPassword()) {
                Intent intent = new Intent(activity, VerifyPwdActivity.class);
                intent.putExtra("source", "BE");
                intent.putExtra("havePhoneOrEmail", (activity.presenter.havePhoneOrEmail()));
                intent.putExtra("operation", R.string.xn_bind_email);
                intent.putExtra("accountId", activity.presenter.getAccountId());
                activity.startActivityForResult(intent, 1003);
            }
            else {
                    AccountUtils.showSetPasswordDialog(activity, activity.getString(R.string.xn_safe_set_pwd_tips), "security");
            }
        }
            else if (v.getId() == R.id.emergencyContactL) {
            AthenaImpl.getInstance(activity).emergencyInformationCl();
            if (activity.presenter.hasPassword()) {
                Intent intent = new Intent(activity, VerifyPwdActivity.class);
                intent.putExtra("source", "BC");
                intent.putExtra("havePhoneOrEmail", (activity.presenter.havePhoneOrEmail()));
                intent.putExtra("operation", R.string.xn_add_to_account);
                intent.putExtra("accountId", activity.presenter.getAccountId());
                activity.startActivityForResult(intent, 1005);
            }
            else {
                    AccountUtils.showSetPasswordDialog(activity, activity.getString(R.string.xn_safe_set_pwd_tips), "security");
            }
        }
            else if (v.getId() == R.id.pwdL) {
            // The password row also requires the current password first; a verified result under
            // 1009 opens SetPwdActivity in change mode.
            AthenaImpl.getInstance(activity).modifyPasswordCl();
            if (activity.presenter.hasPassword()) {
                Intent intent = new Intent(activity, VerifyPwdActivity.class);
                intent.putExtra("havePhoneOrEmail", (activity.presenter.havePhoneOrEmail()));
                intent.putExtra("source", "CP");
                intent.putExtra("operation", R.string.xn_pwd_change);
                intent.putExtra("accountId", activity.presenter.getAccountId());
                activity.startActivityForResult(intent, 1009);
            }
            else {
                    AccountUtils.showSetPasswordDialog(activity, activity.getString(R.string.xn_safe_set_pwd_tips), "security");
            }
        }
            else if (v.getId() == R.id.thirdL) {
            AthenaImpl.getInstance(activity).addAccountCl();
            if (activity.presenter.hasPassword()) {
                Intent intent = new Intent(activity, VerifyPwdActivity.class);
                intent.putExtra("source", "BT");
                intent.putExtra("havePhoneOrEmail", (activity.presenter.havePhoneOrEmail()));
                intent.putExtra("operation", R.string.xn_bind_third);
                intent.putExtra("accountId", activity.presenter.getAccountId());
                activity.startActivityForResult(intent, 1007);
            }
            else {
                    AccountUtils.showSetPasswordDialog(activity, activity.getString(R.string.xn_safe_set_pwd_tips), "security");
            }
        }
        }
    }

    /**
     * Saves only when an account exists; the emergency contact is stored alongside it, even if
     * null.
     */
    @Override public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (presenter != null) {
            final AccountRes account = presenter.account;
            if (account != null) {
                outState.putSerializable("account", account);
                outState.putSerializable("emergency", presenter.emergency);
            }
        }
    }

    /**
     * Runs after onCreate, so the saved copies replace the account loaded from AccountManager and
     * any contact set so far. Each key is restored only when it is present in the bundle.
     */
    @Override public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (presenter != null) {
            if (savedInstanceState.containsKey("account")) {
                presenter.account = (AccountRes) savedInstanceState.getSerializable("account");
            }
            if (savedInstanceState.containsKey("emergency")) {
                presenter.emergency = (EmergencyListRes.Emergency) savedInstanceState.getSerializable("emergency");
            }
        }
    }
}
