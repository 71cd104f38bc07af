package app.account.center.presenter;

import android.content.Context;
import android.util.Log;

import app.account.api.AddressListRequest;
import app.account.api.ProfileRequest;
import app.auth.request.ApiCallback;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.AddressesListRes;
import com.transsion.xuanniao.account.model.data.AvatarRes;
import com.transsion.xuanniao.account.model.data.CountryData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PersonInfoPresenter extends BasePresenter<AccountInfoView> {
    public AccountRes account;
    public ArrayList<AddressesListRes.Address> addresses;
    public String countryCode;
    public String state;
    public String nickname;
    public String newUsername;
    public CountryData countryData;
    public ProfileRequest profileRequest = new ProfileRequest();

    public void requestAccount(String action) {
        try {
            profileRequest.getProfile(currentContext(), new ApiCallback<AccountRes>(currentContext(), action, AccountRes.class) {
                @Override
                public void onRetry() {
                    if (!isViewAttached()) return;
                    requestAccount(action);
                }

                @Override
                public void onResult(int code, AccountRes result, String action) {
                    if (!isViewAttached() || result == null) return;
                    account = result;
                    state = result.state;
                    view.showAccount(result);
                }
            });
        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
        }
    }

    public void fetchAddressList() {
        try {
            new AddressListRequest().getAddressList(currentContext(), new ApiCallback<AddressesListRes>(currentContext(), AddressesListRes.class) {
                @Override
                public void onRetry() {
                    if (!isViewAttached()) return;
                    fetchAddressList();
                }

                @Override
                public void onResult(int code, AddressesListRes result, String msg) {
                    if (!isViewAttached() || result == null) return;
                    addresses = result.addresses;
                    view.showAddressList(addresses);
                }
            });
        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
        }
    }

    public void updateProfile(Map<String, ?> params, String field, boolean showLoading) {
        BaseActivity activity = (BaseActivity) currentContext();
        if (showLoading) {
            activity.showLoading(activity.getString(R.string.xn_loading));
        }
        try {
            profileRequest.updateProfile(activity, params, new ApiCallback<AccountRes>(activity, field, AccountRes.class) {
                @Override
                public void onRetry() {
                    if (!isViewAttached()) return;
                    updateProfile(params, field, showLoading);
                }

                @Override
                public void showError(BaseData data, String field) {
                    super.showError(data, field);
                    if (isViewAttached() && "username".equals(field)) {
                        view.onUsernameChangeFailed();
                    }
                }

                @Override
                public void onResult(int code, AccountRes result, String field) {
                    if (!isViewAttached() || result == null) return;
                    activity.hideLoading();
                    account = result;
                    state = result.state;
                    if ("avatarUrl".equals(field)) {
                        view.showAvatar(result.avatarUrl);
                        return;
                    }
                    view.showAccount(result);
                    if ("state".equals(field)) {
                        view.saveSelectedCountryCode();
                    } else if ("username".equals(field)) {
                        view.onUsernameChanged();
                    }
                }
            });
        } catch (Exception e) {
            activity.hideLoading();
            activity.showToast(activity.getString(R.string.xn_net_unavailable));
        }
    }

    public final void modify(String field, Object value) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(field, value);
        updateProfile(params, field, true);
    }

    public void modifyFullName(String fullName) {
        modify("fullName", fullName);
    }

    public void modifyGender(int gender) {
        modify("gender", gender);
    }

    public void modifyBirthday(String birthday) {
        modify("birthday", birthday);
    }

    public void modifyAutograph(String signature) {
        modify("signature", signature);
    }

    public void onPasswordVerified() {
        modify("username", newUsername);
    }

    public void uploadPhoto(String extension, Long length) {
        Context context = currentContext();
        profileRequest.generateAvatarUrl(context, extension, length, new ApiCallback<AvatarRes>(context, AvatarRes.class) {
            @Override
            public void onRetry() {
                if (!isViewAttached()) return;
                uploadPhoto(extension, length);
            }

            @Override
            public void onResult(int code, AvatarRes avatar, String msg) {
                if (!isViewAttached() || avatar == null) return;
                AvatarUploadRequest.sendFile(context, avatar.uploadUrl, view.getAvatarFile(), new ApiCallback<BaseData>(context, BaseData.class) {
                    @Override
                    public void onRetry() {
                        if (!isViewAttached()) return;
                        uploadPhoto(extension, length);
                    }

                    @Override
                    public void onResult(int code, BaseData result, String msg) {
                        if (!isViewAttached()) return;
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("avatarUrl", avatar.avatarUrl);
                        updateProfile(params, "avatarUrl", false);
                    }
                });
            }
        });
    }

    public Context currentContext() {
        return view.getContext();
    }

    public String getAccountId() {
        return account != null ? account.username : "";
    }

    public int getGender() {
        return account != null ? account.gender : -1;
    }
}
