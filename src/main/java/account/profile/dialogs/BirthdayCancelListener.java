package account.profile.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import java.lang.ref.WeakReference;

import tech.palm.lib.athena.AthenaImpl;

public class BirthdayCancelListener implements DialogInterface.OnClickListener {
    public final BirthdayDialog birthdayPicker;
    public final WeakReference<Context> activityRef;

    public BirthdayCancelListener(BirthdayDialog birthdayPicker, WeakReference<Context> activityRef) {
        this.birthdayPicker = birthdayPicker;
        this.activityRef = activityRef;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (activityRef.get() != null) {
            AthenaImpl.getInstance(activityRef.get()).modifyBirthdayCl("cancel");
        }
    }
}
