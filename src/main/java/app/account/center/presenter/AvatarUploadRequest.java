package app.account.center.presenter;

import android.content.Context;
import android.util.Log;

import app.account.store.AccountManager;
import app.auth.request.ApiCallback;
import app.auth.request.ApiClient;

import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.AvatarRes;

import java.io.File;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Answer of generate-avatar-url: sends the picture to the upload URL, then sets it as the account's avatar. */
public class AvatarUploadRequest extends ApiCallback<AvatarRes> {
    public final UserCenterPresenter presenter;
    public final String extension;
    public final Long length;

    public AvatarUploadRequest(UserCenterPresenter presenter, Context context, Class<AvatarRes> dataClass, String extension, Long length) {
        super(context, dataClass);
        this.presenter = presenter;
        this.extension = extension;
        this.length = length;
    }

    @Override
    public void onRetry() {
        if (!presenter.isViewAttached()) return;
        presenter.profileRequest.generateAvatarUrl(context, extension, length, this);
    }

    @Override
    public void onResult(int code, AvatarRes avatar, String tag) {
        if (!presenter.isViewAttached() || avatar == null) return;
        sendFile(context, avatar.uploadUrl, presenter.view.getAvatarFile(), new ApiCallback<BaseData>(context, BaseData.class) {
            @Override
            public void onRetry() {
                AvatarUploadRequest.this.onRetry();
            }

            @Override
            public void onResult(int code, BaseData result, String tag) {
                if (presenter.isViewAttached()) {
                    saveAvatarUrl(avatar.avatarUrl);
                }
            }
        });
    }

    public final void saveAvatarUrl(String avatarUrl) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("avatarUrl", avatarUrl);
        try {
            presenter.profileRequest.updateProfile(context, params, new ApiCallback<AccountRes>(context, AccountRes.class) {
                @Override
                public void onRetry() {
                    if (presenter.isViewAttached()) {
                        saveAvatarUrl(avatarUrl);
                    }
                }

                @Override
                public void onResult(int code, AccountRes account, String tag) {
                    if (!presenter.isViewAttached() || account == null) return;
                    presenter.account = account;
                    AccountManager.Holder.INSTANCE.saveAccount(context, account);
                    presenter.view.showAccountData(account, null);
                    presenter.view.deletePhotoFile();
                }
            });
        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
        }
    }

    public static <T> void sendFile(Context context, String uploadUrl, File file, ApiCallback<T> callback) {
        Request request = new Request.Builder().url(uploadUrl)
                .put(RequestBody.create(MediaType.parse("image/jpeg"), file)).build();
        ApiClient.getClient(context).newCall(request).enqueue(callback);
    }
}
