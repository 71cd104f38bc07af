/*
 * Opens EditAddressActivity for the address behind a row's edit button. The row index comes from
 * the tag set by AddressAdapter, and the activity comes from the adapter's listener. The result
 * returns to MyAddressActivity under its editRequestCode.
 */
package account.profile.dialogs;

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
        // The tag holds the bound position and is parsed before the listener check, so it must be
        // set even when no listener exists.
        int position = Integer.parseInt(String.valueOf(v.getTag()));
        MyAddressActivity.AdapterListener listener = (MyAddressActivity.AdapterListener) adapter.listener;
        if (listener != null) {
            AddressesListRes.Address item = null;
            ArrayList<AddressesListRes.Address> items = adapter.addresses;
            if (items != null) {
                // A null list leaves item null, and null is then sent as the address extra.
                item = items.get(position);
            }
            MyAddressActivity activity = listener.activity;
            AthenaImpl.getInstance(activity).addressEditCl();
            Intent intent = new Intent(activity, EditAddressActivity.class);
            // The title extra is a string resource id, not text.
            intent.putExtra("title", R.string.xn_address_edit);
            intent.putExtra("address", item);
            activity.startActivityForResult(intent, activity.editRequestCode);
        }
    }
}
