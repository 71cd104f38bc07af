package account.profile.dialogs;

import com.transsion.widgetslib.dialog.OSDateTimePickerDialog;

public class BirthdayChangeListener implements OSDateTimePickerDialog.OnChangeListener {
    public final BirthdayDialog birthdayPicker;

    public BirthdayChangeListener(BirthdayDialog birthdayPicker) {
        this.birthdayPicker = birthdayPicker;
    }

    @Override
    public void onChange(String date) {
        birthdayPicker.birthday = date;
    }
}
