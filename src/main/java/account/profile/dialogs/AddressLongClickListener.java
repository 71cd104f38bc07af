/*
 * Opens a two-item operation menu for one address on long press. The MyAddressActivity is reached
 * through the adapter's listener, which must be a MyAddressActivity.AdapterListener. The chosen
 * item goes to AddressOperationListener together with the address captured at bind time.
 */
package account.profile.dialogs;

import android.view.View;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.center.view.MyAddressActivity;
import com.transsion.xuanniao.account.model.data.AddressesListRes;

public class AddressLongClickListener implements View.OnLongClickListener {
    public final AddressesListRes.Address address;
    public final AddressAdapter adapter;
    public AddressLongClickListener(AddressAdapter adapter, AddressesListRes.Address address) {
        this.adapter = adapter;
        this.address = address;
    }

    @Override
    public boolean onLongClick(View v) {
        AddressAdapter.AddressListener listener = adapter.listener;
        // With no listener set, no menu is shown.
        if (listener != null) {
            MyAddressActivity.AdapterListener callback = (MyAddressActivity.AdapterListener) listener;
            MyAddressActivity activity = callback.activity;
            new PromptDialog.Builder(activity, R.style.dialog_soft_input).setTitle(activity.getString(R.string.xn_operating_address)).setItems(new String[]{activity.getString(R.string.xn_edit_address_list_1), activity.getString(R.string.xn_edit_address_list_2)}, new AddressOperationListener(activity, address)).show();
        }
        // Returns false, so the long press is not reported as consumed.
        return false;
    }
}
