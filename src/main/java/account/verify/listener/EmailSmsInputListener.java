/*
 * Handles the get-code and reset events of the email verification screen's code input. Before
 * requesting a reset code, it reads the login flag from the AccountPrefs preferences file. For a
 * logged-in user, it requires the typed email to match the saved account's email.
 */
package account.verify.listener;

import android.content.Context;
import android.text.TextUtils;

import app.account.store.AccountManager;

import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.verify.view.VerifyEmailActivity;

import tech.palm.lib.athena.AthenaImpl;

public class EmailSmsInputListener implements SmsCodeInput.OnCodeListener {

    public final VerifyEmailActivity activity;

    public EmailSmsInputListener(VerifyEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetCode() {
        // 已登录时，输入的邮箱须与当前账号一致
        boolean isLoggedIn = activity.getApplicationContext()
                .getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE)
                .getBoolean("is_logged_in", false);
        if (isLoggedIn) {
            AccountRes account = AccountManager.Holder.INSTANCE.loadAccount(activity);
            // TextUtils.equals treats two nulls as equal, so an empty typed email matches a
            // missing stored email. When no account is stored at all, the check is skipped and the
            // request goes ahead.
            if (null != account && !TextUtils.equals(activity.getEmail(), account.email)) {
                VerifyEmailActivity.showEmailNotExistError(activity);
                return;
            }
        }
        AthenaImpl athena = AthenaImpl.getInstance(activity);
        athena.resetByEmailVerifyNextCl();

        activity.presenter.requestResetCode();
    }

    @Override
    public void onReset() {
        VerifyEmailActivity.updateGetCodeButton(activity);
    }

}
