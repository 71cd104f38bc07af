/*
 * Carries the PersonInfoActivity that AccountIdDialog's confirm handler reaches by casting its
 * listener to this type.
 */
package account.profile.dialogs;

import com.transsion.xuanniao.account.center.view.PersonInfoActivity;

public class DialogCallbackAdapter implements AccountIdDialog.Listener {

    public final PersonInfoActivity activity;

    public DialogCallbackAdapter(PersonInfoActivity activity) {
        this.activity = activity;
    }
}
