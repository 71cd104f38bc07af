/*
 * Click handler for the phone choice in a dialog on the third-party list screen. It records the
 * click and whether the stored account has a phone, opens ManagePhoneActivity for the presenter's
 * account id, then closes the dialog.
 */
package app.account.third.dialog;

import android.content.Intent;
import android.view.View;

import account.util.AccountUtils;

import app.account.store.AccountManager;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.bind.phone.view.ManagePhoneActivity;
import com.transsion.xuanniao.account.bind.third.view.TripartiteListActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;

import tech.palm.lib.athena.AthenaImpl;

public class ManagePhoneClickListener implements View.OnClickListener {

    public final TripartiteListActivity activity;
    public final PromptDialog dialog;

    public ManagePhoneClickListener(TripartiteListActivity activity, PromptDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        AthenaImpl.getInstance(activity).bindNotiCl("ULT", "phone");
        // The account is read from AccountManager at click time, so the flag reflects the
        // currently stored phone.
        AccountRes account = AccountManager.Holder.INSTANCE.loadAccount(activity);
        AthenaImpl.getInstance(activity).bindShow("ULT", "phone", AccountUtils.isNotEmptyAsInt(account.phone));
        Intent intent = new Intent(activity, ManagePhoneActivity.class);
        intent.putExtra("accountId", activity.presenter.accountId);
        // Request code 1001 tags the result when it returns to the activity's onActivityResult.
        activity.startActivityForResult(intent, 1001);
        dialog.dismiss();
    }
}
