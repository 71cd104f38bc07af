/*
 * Contract for a screen that receives an address list to display.
 */
package app.account.center.presenter;

import com.transsion.xuanniao.account.model.data.AddressesListRes;

import java.util.ArrayList;

import app.context.ContextProvider;

public interface AddressListView extends ContextProvider {
    void showAddresses(ArrayList<AddressesListRes.Address> addresses);
}
