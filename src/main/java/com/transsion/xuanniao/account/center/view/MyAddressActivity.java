package com.transsion.xuanniao.account.center.view;

import account.profile.dialogs.AddressAdapter;
import app.account.api.AddressListRequest;
import app.account.center.presenter.AddressListView;
import app.account.widget.ThrottledClickListener;
import app.auth.request.ApiCallback;
import app.auth.request.RequestSender;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.AddressesListRes;

import java.util.ArrayList;
import java.util.HashMap;

/** The account's addresses: add, edit, delete. Returns the list in the extra "addresses". */
public class MyAddressActivity extends BaseActivity implements AddressListView {
    public static int flag;
    public int editRequestCode = 1001;
    public ArrayList<AddressesListRes.Address> addresses;
    public AddressAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_my_address);
        getActionBar().setTitle(getString(R.string.xn_address));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        RecyclerView listView = findViewById(R.id.listView);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AddressAdapter(this, null);
        adapter.listener = new AdapterListener();
        listView.setAdapter(adapter);
        findViewById(R.id.addBtn).setOnClickListener(new AddClickListener());
        ArrayList<AddressesListRes.Address> list = (ArrayList<AddressesListRes.Address>) getIntent().getSerializableExtra("addresses");
        if (list == null) {
            loadAddresses();
        } else {
            showAddresses(list);
        }
    }

    public final void loadAddresses() {
        try {
            new AddressListRequest().getAddressList(this, new ApiCallback<AddressesListRes>(this, AddressesListRes.class) {
                @Override
                public void onRetry() {
                    loadAddresses();
                }

                @Override
                public void onResult(int code, AddressesListRes result, String msg) {
                    if (result != null) {
                        showAddresses(result.addresses);
                    }
                }
            });
        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
        }
    }

    @Override
    public void showAddresses(ArrayList<AddressesListRes.Address> addresses) {
        this.addresses = addresses;
        adapter.addresses = addresses;
        adapter.notifyDataSetChanged();
    }

    public void deleteAddress(AddressesListRes.Address address) {
        showLoading(getString(R.string.xn_loading));
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", address.id);
        new RequestSender(this).sendPost("/app/address/delete", params, new ApiCallback<BaseData>(this, BaseData.class) {
            @Override
            public void onRetry() {
                deleteAddress(address);
            }

            @Override
            public void onResult(int code, BaseData result, String msg) {
                hideLoading();
                addresses.remove(address);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == editRequestCode && resultCode == RESULT_OK) {
            loadAddresses();
        }
    }

    @Override
    public void finish() {
        setResult(RESULT_OK, new Intent().putExtra("addresses", addresses));
        super.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Context getContext() {
        return this;
    }

    public class AdapterListener implements AddressAdapter.AddressListener {
        public final MyAddressActivity activity;

        public AdapterListener() {
            activity = MyAddressActivity.this;
        }
    }

    public class AddClickListener extends ThrottledClickListener {
        @Override
        public void onThrottledClick(View v) {
            startActivityForResult(new Intent(MyAddressActivity.this, EditAddressActivity.class), editRequestCode);
        }
    }
}
