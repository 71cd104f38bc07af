package account.profile.dialogs;

import com.transsion.xuanniao.account.center.view.PersonInfoActivity;

import app.account.pwd.verify.VerifyPwdDialog;

public class AccountIdVerifyCallback implements VerifyPwdDialog.VerifyCallback {
    public final PersonInfoActivity activity;
    public final VerifyPwdDialog verifyDialog;
    public AccountIdVerifyCallback(PersonInfoActivity activity, VerifyPwdDialog verifyDialog) {
        this.activity = activity;
        this.verifyDialog = verifyDialog;
    }
}
