package account.profile.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.center.view.EditAddressActivity;
import com.transsion.xuanniao.account.center.view.MyAddressActivity;
import com.transsion.xuanniao.account.model.data.AddressesListRes;

import java.util.ArrayList;

import tech.palm.lib.athena.AthenaImpl;

public class EditAddressClickListener implements View.OnClickListener {

    public final AddressAdapter adapter;
    public EditAddressClickListener(AddressAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        int parseInt = Integer.parseInt(String.valueOf(v.getTag()));
        MyAddressActivity.AdapterListener listener = (MyAddressActivity.AdapterListener) adapter.listener;
        if (listener != null) {
            AddressesListRes.Address item = null;
            ArrayList<AddressesListRes.Address> items = adapter.addresses;
            if (items != null) {
                item = items.get(parseInt);
            }
            MyAddressActivity.AdapterListener callback = listener;
            MyAddressActivity host = callback.activity;
            AthenaImpl.getInstance(host).addressEditCl();
            Intent intent = new Intent(callback.activity, EditAddressActivity.class);
            intent.putExtra("title", R.string.xn_address_edit);
            intent.putExtra("address", item);
            Activity activity = callback.activity;
            activity.startActivityForResult(intent, callback.activity.editRequestCode);
        }
    }
}
