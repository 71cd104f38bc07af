/*
 * Screen contract for the account info page: a presenter pushes account details, addresses and
 * avatar paths into it. It is told whether a username change succeeded, and it owns the avatar
 * file and the chosen country code.
 */
package app.account.center.presenter;

import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.AddressesListRes;

import java.io.File;
import java.util.ArrayList;

import app.context.ContextProvider;

public interface AccountInfoView extends ContextProvider {

    void showAccount(AccountRes accountRes);

    File getAvatarFile();

    void onUsernameChanged();

    void onUsernameChangeFailed();

    void showAddressList(ArrayList<AddressesListRes.Address> addresses);

    void deletePhotoFile();

    void showAvatar(String path);

    void saveSelectedCountryCode();
}
