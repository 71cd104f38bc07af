package account.profile.dialogs;

import com.transsion.widgetslib.dialog.OSDateTimePickerDialog;

import java.util.Locale;

public class BirthdayDialog {
    public Callback callback;
    public String birthday;
    public OSDateTimePickerDialog dialog;

    public void setDate(int year, int month, int day) {
        birthday = String.format(Locale.ENGLISH, "%d-%02d-%02d", year, month, day);
    }

    public interface Callback {
    }
}
