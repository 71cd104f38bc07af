/*
 * Click handler for the email choice in a dialog on the third-party list screen. It records the
 * click and whether the stored account has an email, opens ManageEmailActivity for the presenter's
 * account id, then closes the dialog.
 */
package app.account.third.dialog;

import android.content.Intent;
import android.view.View;

import account.util.AccountUtils;

import app.account.store.AccountManager;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.bind.email.view.ManageEmailActivity;
import com.transsion.xuanniao.account.bind.third.view.TripartiteListActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;

import tech.palm.lib.athena.AthenaImpl;

public class ManageEmailClickListener implements View.OnClickListener {

    public final TripartiteListActivity activity;

    public final PromptDialog dialog;

    public ManageEmailClickListener(TripartiteListActivity activity, PromptDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        AthenaImpl.getInstance(activity).bindNotiCl("ULT", "email");
        // The account is read from AccountManager at click time, so the flag reflects the
        // currently stored email.
        AccountRes account = AccountManager.Holder.INSTANCE.loadAccount(activity);
        AthenaImpl.getInstance(activity).bindShow("ULT", "email", AccountUtils.isNotEmptyAsInt(account.email));
        Intent intent = new Intent(activity, ManageEmailActivity.class);
        intent.putExtra("accountId", activity.presenter.accountId);
        // Request code 1002 tags the result when it returns to the activity's onActivityResult.
        activity.startActivityForResult(intent, 1002);
        dialog.dismiss();
    }
}
