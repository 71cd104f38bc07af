/*
 * Form contract for adding or editing an address: the presenter reads each field from it and
 * reports save success, label choice and loaded countries.
 */
package app.account.center.presenter;

import app.context.ContextProvider;

/**
 * 新增地址-视图接口
 */
public interface AddressFormView extends ContextProvider {
    String getUserName();

    String getAddress();

    String getPhone();

    String getProvince();

    String getDistrict();

    String getPostalCode();

    boolean isDefaultAddress();

    void onSuccess();

    void onLabelSelected(int position);

    void onLabelPopupDismissed();

    void showCountries();
}
