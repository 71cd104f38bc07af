/*
 * Screen for adding or editing one emergency contact with a name, a phone number and an email.
 * onCreate reads an optional Emergency from the "emergency" intent extra, splits its phone into a
 * country code and a number, and fills the three inputs. One shared text watcher enables the bind
 * button only when a name is present and either the phone or the email is well formed. The click
 * listener checks each non-empty field again and then calls presenter.save(). The activity
 * implements EmergencyContactView, exposing the field values through getters and receiving
 * onSuccess, which returns the edited contact to the caller as the activity result.
 */
package com.transsion.xuanniao.account.bind.contact.view;

import app.bind.contact.CountryDataCallback;
import app.bind.contact.EmergencyContactPresenter;
import app.bind.contact.EmergencyContactView;
import xn.account.sdk.internal.bind.contact.listener.ContactClickListener;
import xn.account.sdk.internal.bind.contact.listener.ContactPickCallback;
import xn.account.sdk.internal.bind.contact.listener.EmailAssociationListener;
import xn.account.sdk.internal.bind.contact.listener.PhoneInputListener;
import account.profile.dialogs.ContactPicker;
import account.util.AccountUtils;
import app.account.widget.ThrottledClickListener;
import app.account.api.CountryRepository;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.transsion.widgetslib.view.OverBoundNestedScrollView;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.widget.ContactInput;
import com.transsion.xuanniao.account.comm.widget.EmailInput;
import com.transsion.xuanniao.account.comm.widget.PhoneInput;
import com.transsion.xuanniao.account.model.data.CountryData;
import com.transsion.xuanniao.account.model.data.EmergencyListRes;

import tech.palm.lib.athena.AthenaImpl;

public class BindingEmergencyContactActivity extends BaseActivity implements EmergencyContactView {

    public ContactInput contactInput;
    public PhoneInput phoneInput;
    public EmailInput emailInput;
    public EmergencyContactPresenter presenter;
    /**
     * Handles contact-permission results and picked-contact results; both
     * onRequestPermissionsResult and onActivityResult forward to it.
     */
    public ContactPicker resultHandler;
    public int mStateA = 0;
    public int mStateB = 0;
    /**
     * Request code that onActivityResult matches for the country result carrying key_cc and
     * key_name_en.
     */
    public int requestCode = 1001;
    public RelativeLayout inputLayout;
    /**
     * Set in onStop when the email suggestion list was open, so that onResume can show the list
     * again; it is cleared once used.
     */
    public boolean shouldRefocus = false;
    public static int sCounter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_binding_emergency_contact);
        presenter = new EmergencyContactPresenter();
        // The presenter gets its view before any field is filled, and onDestroy clears that link.
        presenter.view = this;
        Object object = getIntent().getSerializableExtra("emergency");
        if (object instanceof EmergencyListRes.Emergency) {
            EmergencyListRes.Emergency emergency = (EmergencyListRes.Emergency) object;
            // Example: a phone of "91-9876543210" gives countryCode "91"; an empty phone, or one
            // without a dash, gives "".
            presenter.emergency = emergency;
            // The stored phone has the form "<country code>-<number>"
            presenter.countryCode = TextUtils.isEmpty(emergency.phone) ? "" :
                    (emergency.phone.contains("-") ? emergency.phone.substring(0, emergency.phone.indexOf("-")) : "");
        }
        getActionBar().setTitle(getString(R.string.xn_add_to_account));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        inputLayout = findViewById(R.id.inputL);
        contactInput = findViewById(R.id.contactInput);
        phoneInput = findViewById(R.id.phoneInput);
        emailInput = findViewById(R.id.emailInput);
        // Shows the dial code for the country code derived above; it is set again in
        // onCountriesLoaded and after a country result arrives.
        phoneInput.setCc(presenter.getDialCode());
        contactInput.setStartLogoVisible(View.VISIBLE);
        findViewById(R.id.bindBtn).setOnClickListener(new BindButtonClickListener());
        resultHandler = new ContactPicker(this, new ContactPickCallback(this));
        phoneInput.setCountryClickListener(new PhoneInputListener(this));
        contactInput.setClickContact(new ContactClickListener(this));
        emailInput.setAssociationListener(new EmailAssociationListener(this));
        // All three fields share one watcher instance, so any edit re-evaluates the whole enable
        // rule.
        BindButtonTextWatcher bindButtonTextWatcher = new BindButtonTextWatcher();
        contactInput.editText.addTextChangedListener(bindButtonTextWatcher);
        phoneInput.editText.addTextChangedListener(bindButtonTextWatcher);
        emailInput.edit.addTextChangedListener(bindButtonTextWatcher);
        // Fields are prefilled from the passed contact, or left empty when none was given.
        contactInput.setText(presenter.emergency != null ? presenter.emergency.userName : "");
        String phoneNumber = "";
        EmergencyListRes.Emergency current = presenter.emergency;
        // Only the part after the first dash goes into the number field: "91-9876543210" yields
        // "9876543210", while "1-234-567" yields just "234" because split returns three parts.
        if (current != null && !TextUtils.isEmpty(current.phone) && current.phone.contains("-")) {
            String[] parts = current.phone.split("-");
            if (parts.length > 1) {
                phoneNumber = parts[1];
            }
        }
        phoneInput.setText(phoneNumber);
        emailInput.setText(presenter.emergency != null ? presenter.emergency.email : "");
        ((OverBoundNestedScrollView) findViewById(R.id.scrollView)).setUpOverScroll();
        AthenaImpl.getInstance(this).addEmergencyShow();
        // Requests the country list with a callback bound to the presenter; onCountriesLoaded then
        // re-applies the dial code.
        new CountryRepository().fetchCountryList(presenter.getActivity(),
                new CountryDataCallback(presenter, presenter.getActivity(), CountryData.class));
    }

    /**
     * Throttled handler for the bind button that validates the inputs again before saving, because
     * the enable rule accepts a form in which only one of phone or email is valid.
     */
    public class BindButtonClickListener extends ThrottledClickListener {

        public final BindingEmergencyContactActivity activity;

        public BindButtonClickListener() {
            activity = BindingEmergencyContactActivity.this;
        }

        @Override
        public void onThrottledClick(View v) {
            if (v.getId() == R.id.bindBtn) {
                AthenaImpl.getInstance(activity).addEmergencyAddCl();
                // An empty phone passes; a non-empty one must be 6 to 15 digits. Example: phone
                // "12345" with a valid email still enables the button, but the click is rejected
                // here with the phone toast and save() is not called.
                if (!TextUtils.isEmpty(activity.phoneInput.getText()) && !activity.phoneInput.getText().matches("^[0-9]{6,15}$")) {
                    activity.showToast(activity.getString(R.string.xn_phone_not_exist));
                } else if (!TextUtils.isEmpty(activity.emailInput.getText())
                        && !activity.emailInput.getText().matches("^([A-Za-z0-9_\\-.])+@([A-Za-z0-9_\\-])+\\.(([A-Za-z])+\\.)?([A-Za-z]{2,6})$")) {
                    activity.showToast(activity.getString(R.string.xn_email_not_exist));
                } else {
                    // Reached only when each non-empty field matches its pattern; empty fields are
                    // not checked here.
                    activity.presenter.save();
                }
            }
        }
    }

    public class BindButtonTextWatcher implements TextWatcher {
        public final BindingEmergencyContactActivity activity;

        public BindButtonTextWatcher() {
            this.activity = BindingEmergencyContactActivity.this;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        public void afterTextChanged(Editable editable) {
            findViewById(R.id.bindBtn).setEnabled((activity.contactInput.getText().trim().length() > 0)
                    && (activity.phoneInput.getText().matches("^[0-9]{6,15}$") || activity.emailInput.getText().trim()
                    .matches("^([A-Za-z0-9_\\-.])+@([A-Za-z0-9_\\-])+\\.(([A-Za-z])+\\.)?([A-Za-z]{2,6})$")));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        View placeholder = findViewById(R.id.placeholder);
        ViewGroup.LayoutParams layoutParams = placeholder.getLayoutParams();
        // The placeholder is resized to the navigation bar height on each resume.
        layoutParams.height = getNavigationBarHeight();
        placeholder.setLayoutParams(layoutParams);

        // Shows the email suggestions again only if onStop closed them, the email has text and its
        // edit still has focus; the flag is cleared first so this happens once.
        if (emailInput != null && !TextUtils.isEmpty(emailInput.getText()) && emailInput.getEdit().hasFocus() && shouldRefocus) {
            shouldRefocus = false;
            emailInput.updateAssociation();
        }
    }

    @Override
    public boolean isTouchOutside(View view, MotionEvent motionevent) {
        // True only when the touch lands outside all three edit fields.
        return !isTouchInside(contactInput.getEdit(), motionevent) && !isTouchInside(phoneInput.getEdit(), motionevent)
                && !isTouchInside(emailInput.getEdit(), motionevent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        if (menuitem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuitem);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result goes to the contact picker, which receives the request code
        // along with the grant results.
        resultHandler.handleContactPermissionResult(requestCode, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A country result updates the stored code, the shown dial code and the English country
        // name. The result is then passed to the contact picker whatever its request code.
        if (requestCode == this.requestCode && resultCode == RESULT_OK && data != null) {
            presenter.countryCode = data.getStringExtra("key_cc");
            phoneInput.setCc(presenter.getDialCode());
            presenter.countryName = data.getStringExtra("key_name_en");
        }
        resultHandler.handleContactResult(requestCode, data);
    }

    @Override
    public String getUserName() {
        return contactInput.getText();
    }

    @Override
    public String getEmail() {
        return emailInput.getText();
    }

    @Override
    public String getPhone() {
        // Joins the current country code and the typed number with a dash, the same form that
        // onCreate splits; for example "91" and "9876543210" give "91-9876543210".
        return presenter.getCountryCode() + "-" + phoneInput.getText();
    }

    @Override
    public CharSequence getPhoneText() {
        return phoneInput.getText();
    }

    @Override
    public void onSuccess() {
        EmergencyListRes.Emergency newEmergency = new EmergencyListRes.Emergency();
        // Builds the contact handed back to the caller from the current field values and the
        // presenter's id.
        newEmergency.id = presenter.getContactId();
        newEmergency.email = emailInput.getText();
        // An empty number is returned as "" rather than as a bare "<code>-".
        newEmergency.phone = TextUtils.isEmpty(phoneInput.getText()) ? "" : getPhone();
        newEmergency.userName = contactInput.getText();
        Intent intent = new Intent();
        intent.putExtra("emergency", newEmergency);
        // The caller receives the contact under the same "emergency" extra key that onCreate
        // reads.
        setResult(RESULT_OK, intent);
        finish();

    }

    @Override
    public void onCountriesLoaded() {
        // Re-applies the dial code now that the country list is loaded.
        phoneInput.setCc(presenter.getDialCode());
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the three typed values across recreation; onRestoreInstanceState puts them back,
        // replacing the prefill done in onCreate.
        outState.putString("contact", contactInput.getText());
        outState.putString("phone", phoneInput.getText());
        outState.putString("email", emailInput.getText());
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        contactInput.setText(AccountUtils.castOrNull(savedInstanceState.get("contact"), String.class));
        phoneInput.setText(AccountUtils.castOrNull(savedInstanceState.get("phone"), String.class));
        emailInput.setText(AccountUtils.castOrNull(savedInstanceState.get("email"), String.class));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes an open email suggestion list and records that it was open, for onResume.
        if (emailInput != null && emailInput.isAssociationShowing()) {
            shouldRefocus = true;
            emailInput.dismissAssociation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Drops the presenter's reference to this activity once the activity is destroyed.
            presenter.view = null;
        }
    }
}
