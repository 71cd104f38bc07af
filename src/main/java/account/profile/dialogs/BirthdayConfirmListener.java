/*
 * Handles the birthday picker's positive button. It logs the click while the context is still
 * reachable, then passes the picker's birthday string to the PersonInfoActivity presenter if the
 * picker has a callback.
 */
package account.profile.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import com.transsion.xuanniao.account.center.view.PersonInfoActivity;

import java.lang.ref.WeakReference;

import tech.palm.lib.athena.AthenaImpl;

public class BirthdayConfirmListener implements DialogInterface.OnClickListener {
    public final BirthdayDialog birthdayPicker;
    /**
     * Held weakly so the listener does not keep the activity alive; get() may return null once the
     * activity is collected.
     */
    public final WeakReference<Context> activityRef;
    public BirthdayConfirmListener(BirthdayDialog birthdayPicker, WeakReference<Context> activityRef) {
        this.birthdayPicker = birthdayPicker;
        this.activityRef = activityRef;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (activityRef.get() != null) {
            AthenaImpl.getInstance(activityRef.get()).modifyBirthdayCl("confirm");
        }
        BirthdayDialog.Callback callback = birthdayPicker.callback;
        // The update goes through the referenced activity's presenter; the callback only gates it.
        if (callback != null) {
            String target = birthdayPicker.birthday;
            ((PersonInfoActivity) activityRef.get()).presenter.modifyBirthday(target);
        }
    }
}
