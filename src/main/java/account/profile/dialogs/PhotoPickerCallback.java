package account.profile.dialogs;

import com.transsion.xuanniao.account.center.view.PersonInfoActivity;

import app.account.pwd.verify.VerifyPwdDialog;

public class PhotoPickerCallback implements VerifyPwdDialog.VerifyCallback {
    public final PersonInfoActivity activity;
    public final VerifyPwdDialog picker;
    public PhotoPickerCallback(PersonInfoActivity activity, VerifyPwdDialog verifyDialog) {
        this.activity = activity;
        this.picker = verifyDialog;
    }
}
