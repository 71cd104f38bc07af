/*
 * Screen that shows the single emergency contact passed in, or an empty state when none was
 * passed. The contact arrives as the "emergency" intent extra. The bottom button opens
 * BindingEmergencyContactActivity with request code 1001 and passes the current contact when there
 * is one. A successful result replaces the contact, redraws it and sets the modified flag; the
 * home button and back press then return the contact as this screen's result. The contact and the
 * flag are saved and restored, so a recreated screen keeps both.
 */
package com.transsion.xuanniao.account.bind.contact.view;

import account.util.AccountUtils;
import app.account.widget.ThrottledClickListener;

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
import com.transsion.xuanniao.account.model.data.EmergencyListRes;

public class ManageEmergencyContactActivity extends BaseActivity {

    public int requestCode = 1001;
    public BidiFormatter bidiFormatter;
    public EmergencyListRes.Emergency emergency;
    /**
     * True once a result from the binding screen has replaced the contact; only then is a result
     * sent back on exit.
     */
    public boolean modified = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_manage_emergency_contact);
        Object object = getIntent().getSerializableExtra("emergency");
        if (object instanceof EmergencyListRes.Emergency) {
            // A missing or wrong-typed extra leaves emergency null, which showEmergency renders as
            // the empty state.
            this.emergency = (EmergencyListRes.Emergency) object;
        }
        getActionBar().setTitle(getString(R.string.xn_emergency_contact));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        showEmergency(emergency);
    }

    @Override
    public void onResume() {
        super.onResume();
        View placeholder = findViewById(R.id.placeholder);
        ViewGroup.LayoutParams layoutParams = placeholder.getLayoutParams();
        layoutParams.height = getNavigationBarHeight();
        placeholder.setLayoutParams(layoutParams);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        int id = menuitem.getItemId();
        if (id == android.R.id.home) {
            // Without a change no result is set, so the caller gets the default cancelled result.
            if (modified) {
                Intent intent = new Intent();
                intent.putExtra("emergency", emergency);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
        return super.onOptionsItemSelected(menuitem);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode && resultCode == RESULT_OK && data != null) {
            Object object = data.getSerializableExtra("emergency");
            // Only a result that carries a contact counts as a change.
            if (object instanceof EmergencyListRes.Emergency) {
                this.modified = true;
                this.emergency = (EmergencyListRes.Emergency) object;
                showEmergency(this.emergency);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Sets the result before super.onBackPressed() finishes the activity, in the same way as
        // the home button does.
        if (modified) {
            Intent intent = new Intent();
            intent.putExtra("emergency", emergency);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null contact is not saved, so on restore the key is absent and the view built in
        // onCreate stays.
        if (emergency != null) {
            outState.putSerializable("emergency", emergency);
        }
        outState.putBoolean("isModify", modified);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("emergency")) {
            this.emergency = (EmergencyListRes.Emergency) savedInstanceState.getSerializable("emergency");
            showEmergency(this.emergency);
        }
        // getBoolean yields false when the key is missing.
        this.modified = savedInstanceState.getBoolean("isModify");
    }

    /**
     * Renders either the contact or the empty state by toggling row visibility and restyling the
     * button. It runs on create, after a changed result and on restore, and attaches a fresh click
     * listener each time.
     */
    public final void showEmergency(EmergencyListRes.Emergency emergency) {
        TextView name = findViewById(R.id.name);
        int visibility;
        if (emergency != null) {
            visibility = View.VISIBLE;
            if (!TextUtils.isEmpty(emergency.phone)) {
                // Wrapping the formatted phone as left-to-right keeps its digits and separators in
                // order in right-to-left locales.
                bidiFormatter = BidiFormatter.getInstance();
                findViewById(R.id.phoneL).setVisibility(View.VISIBLE);
                TextView phone = findViewById(R.id.phone);
                phone.setText(bidiFormatter.unicodeWrap(AccountUtils.formatPhone(emergency.phone), TextDirectionHeuristics.LTR));
            } else {
                findViewById(R.id.phoneL).setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(emergency.email)) {
                findViewById(R.id.emailL).setVisibility(View.VISIBLE);
                TextView email = findViewById(R.id.email);
                email.setText(emergency.email);
            } else {
                findViewById(R.id.emailL).setVisibility(View.GONE);
            }
            name.setText(emergency.userName);
        } else {
            visibility = View.GONE;
        }
        findViewById(R.id.nameL).setVisibility(visibility);
        findViewById(R.id.attentionL).setVisibility(visibility);
        findViewById(R.id.addLabel).setVisibility(visibility);
        // The empty layout always takes the opposite visibility of the name, attention and label
        // rows.
        findViewById(R.id.emptyL).setVisibility(visibility == View.GONE ? View.VISIBLE : View.GONE);
        Button button = findViewById(R.id.bindBtn);
        button.setOnClickListener(new ChangeEmergencyClickListener());
        // With no contact the button becomes the primary add button; with a contact it becomes the
        // gray change button.
        if (emergency == null) {
            button.setText(R.string.xn_add_to_account);
            button.setTextColor(this.getColorStateList(R.color.os_button_on_color_selector));
            button.setBackgroundResource(R.drawable.os_btn_big);
        } else {
            button.setText(R.string.xn_change);
            button.setTextColor(this.getColorStateList(R.color.os_platform_basic_color_selector));
            button.setBackgroundResource(R.drawable.os_btn_big_gray);
        }
        ((OverBoundNestedScrollView) findViewById(R.id.scrollView)).setUpOverScroll();
    }

    public class ChangeEmergencyClickListener extends ThrottledClickListener {
        public final ManageEmergencyContactActivity activity;

        public ChangeEmergencyClickListener() {
            activity = ManageEmergencyContactActivity.this;
        }

        @Override
        public void onThrottledClick(View v) {
            if (v.getId() == R.id.bindBtn) {
                Intent intent = new Intent(activity, BindingEmergencyContactActivity.class);
                // The binding screen prefills its fields only when a contact is passed.
                if (activity.emergency != null) {
                    intent.putExtra("emergency", activity.emergency);
                }
                activity.startActivityForResult(intent, activity.requestCode);
            }
        }
    }
}
