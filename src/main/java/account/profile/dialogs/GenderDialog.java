package account.profile.dialogs;

import android.content.Context;

import com.transsion.widgetslib.dialog.PromptDialog;

public class GenderDialog {
    public Callback callback;
    public Context context;
    public int gender;
    public int selectedGender;
    public PromptDialog dialog;

    public interface Callback {
    }
}
