/*
 * When PortraitHelper reports a ready image, passes the type "jpg" and the file's length in bytes
 * to the PersonInfoActivity presenter's uploadPhoto; a missing file yields length 0.
 */
package account.profile.dialogs;

import com.transsion.xuanniao.account.center.view.PersonInfoActivity;

import java.io.File;

public class PhotoSavedCallback implements PortraitHelper.PortraitCallback {

    public final PersonInfoActivity activity;
    public PhotoSavedCallback(PersonInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onImageReady(File file) {
        activity.presenter.uploadPhoto("jpg", Long.valueOf(file.length()));
    }
}
