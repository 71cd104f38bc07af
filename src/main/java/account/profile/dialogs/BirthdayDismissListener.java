package account.profile.dialogs;

import android.content.DialogInterface;

public class BirthdayDismissListener implements DialogInterface.OnDismissListener {
    public final BirthdayDialog birthdayPicker;

    public BirthdayDismissListener(BirthdayDialog birthdayPicker) {
        this.birthdayPicker = birthdayPicker;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        birthdayPicker.dialog = null;
    }
}
