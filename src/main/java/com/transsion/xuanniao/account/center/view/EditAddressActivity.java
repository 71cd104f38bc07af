package com.transsion.xuanniao.account.center.view;

import app.account.center.presenter.AddressEditPresenter;
import app.account.center.presenter.AddressFormView;
import app.account.widget.LabelPopupWindow;
import app.account.widget.ThrottledClickListener;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.login.view.CountrySelectActivity;
import com.transsion.xuanniao.account.model.data.AddressesListRes;

/** Adds an address, or edits the one in the extra "address"; RESULT_OK once saved. */
public class EditAddressActivity extends BaseActivity implements AddressFormView {
    public int countryRequestCode = 1001;
    public AddressEditPresenter presenter;
    public LabelPopupWindow labelPopup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_edit_address);
        getActionBar().setTitle(getString(getIntent().getIntExtra("title", R.string.xn_address_add)));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        presenter = new AddressEditPresenter();
        presenter.view = this;
        AddressesListRes.Address address = (AddressesListRes.Address) getIntent().getSerializableExtra("address");
        presenter.address = address;
        if (address != null) {
            ((EditText) findViewById(R.id.userName)).setText(address.userName);
            ((EditText) findViewById(R.id.phone)).setText(address.phone);
            ((EditText) findViewById(R.id.province)).setText(address.province);
            ((EditText) findViewById(R.id.district)).setText(address.district);
            ((EditText) findViewById(R.id.address)).setText(address.address);
            ((EditText) findViewById(R.id.postalCode)).setText(address.postalCode);
            ((TextView) findViewById(R.id.country)).setText(address.country);
            ((TextView) findViewById(R.id.label)).setText(address.label);
            ((CheckBox) findViewById(R.id.defaultCheck)).setChecked(address.defaultFlag);
            presenter.country = address.country;
            presenter.countryCode = address.countryCode;
            presenter.label = address.label;
        }
        FormClickListener listener = new FormClickListener();
        findViewById(R.id.country).setOnClickListener(listener);
        findViewById(R.id.label).setOnClickListener(listener);
        findViewById(R.id.saveBtn).setOnClickListener(listener);
    }

    public final String textOf(int id) {
        return ((TextView) findViewById(id)).getText().toString().trim();
    }

    @Override
    public String getUserName() {
        return textOf(R.id.userName);
    }

    @Override
    public String getAddress() {
        return textOf(R.id.address);
    }

    @Override
    public String getPhone() {
        return textOf(R.id.phone);
    }

    @Override
    public String getProvince() {
        return textOf(R.id.province);
    }

    @Override
    public String getDistrict() {
        return textOf(R.id.district);
    }

    @Override
    public String getPostalCode() {
        return textOf(R.id.postalCode);
    }

    @Override
    public boolean isDefaultAddress() {
        return ((CheckBox) findViewById(R.id.defaultCheck)).isChecked();
    }

    @Override
    public void onSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onLabelSelected(int position) {
        presenter.label = LabelPopupWindow.getLabels(this)[position];
        ((TextView) findViewById(R.id.label)).setText(presenter.label);
    }

    @Override
    public void onLabelPopupDismissed() {
    }

    @Override
    public void showCountries() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == countryRequestCode && resultCode == RESULT_OK && data != null) {
            presenter.country = data.getStringExtra("key_name");
            presenter.countryCode = data.getStringExtra("key_cc");
            ((TextView) findViewById(R.id.country)).setText(presenter.country);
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

    public class FormClickListener extends ThrottledClickListener {
        @Override
        public void onThrottledClick(View v) {
            if (v.getId() == R.id.country) {
                Intent intent = new Intent(EditAddressActivity.this, CountrySelectActivity.class);
                intent.putExtra("countryCode", presenter.countryCode);
                intent.putExtra("countryName", presenter.country);
                intent.putExtra("notShowCode", true);
                startActivityForResult(intent, countryRequestCode);
            } else if (v.getId() == R.id.label) {
                if (labelPopup == null) {
                    labelPopup = new LabelPopupWindow(EditAddressActivity.this, null, 0, R.style.OsListPopupWindowStyle);
                    labelPopup.listener = EditAddressActivity.this;
                }
                labelPopup.showAsDropDown(v);
            } else {
                presenter.saveAddress();
            }
        }
    }
}
