/*
 * Receives a finished portrait file and shows it in the UserCenterActivity's portrait view via
 * Glide. It then starts an avatar upload through the activity's presenter, describing the file as
 * a "jpg" of its byte length.
 */
package account.profile.dialogs;

import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.account.model.data.AvatarRes;

import java.io.File;

import app.account.center.presenter.AvatarUploadRequest;
import app.account.center.presenter.UserCenterPresenter;

public class PortraitUpdater implements PortraitHelper.PortraitCallback {

    public final UserCenterActivity activity;

    public PortraitUpdater(UserCenterActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onImageReady(File imageFile) {

        ImageView portrait = activity.findViewById(R.id.portrait);
        Uri fileUri = Uri.fromFile(imageFile);
        Glide.with(activity.getApplicationContext()).load(fileUri).into(portrait);

        // Upload avatar
        Long fileLen = imageFile.length();
        UserCenterPresenter uploader = activity.userCenterPresenter;
        // The extension and byte length go both to generateAvatarUrl and to the
        // AvatarUploadRequest handed to it, so both get the same file description.
        uploader.profileRequest.generateAvatarUrl(uploader.getView(), "jpg", fileLen, new AvatarUploadRequest(uploader, uploader.getView(), AvatarRes.class, "jpg", fileLen));

    }
}
