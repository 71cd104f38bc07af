package account.profile.dialogs;

import android.content.DialogInterface;
import android.content.Intent;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.center.view.EditAddressActivity;
import com.transsion.xuanniao.account.center.view.MyAddressActivity;
import com.transsion.xuanniao.account.model.data.AddressesListRes;

public class AddressOperationListener implements DialogInterface.OnClickListener {
    public final MyAddressActivity activity;
    public final AddressesListRes.Address address;

    public AddressOperationListener(MyAddressActivity activity, AddressesListRes.Address address) {
        this.activity = activity;
        this.address = address;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            Intent intent = new Intent(activity, EditAddressActivity.class);
            intent.putExtra("title", R.string.xn_address_edit);
            intent.putExtra("address", address);
            activity.startActivityForResult(intent, activity.editRequestCode);
        } else {
            activity.deleteAddress(address);
        }
    }
}
