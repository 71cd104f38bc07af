/*
 * Screen contract a presenter calls to render account data, end the screen after logout, and
 * manage the local avatar photo file.
 */
package app.account.center.presenter;

import com.transsion.xuanniao.account.model.data.AccountRes;

import java.io.File;

import app.context.ContextProvider;

public interface AccountDataView extends ContextProvider {
    void finishLogout();

    void showAccountData(AccountRes account, String action);

    File getAvatarFile();

    void showPendingNotes();

    void deletePhotoFile();
}
