package app.account.center.presenter;

import com.transsion.xuanniao.account.model.data.AccountRes;

import java.io.File;

import app.context.ContextProvider;

public interface AccountDataView extends ContextProvider {
    void onDataCleared();

    void showAccountData(AccountRes account, String cacheSize);

    File getAvatarFile();

    void showClearProgress();

    void onCacheCleared();
}
