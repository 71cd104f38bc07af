package app.account.center.presenter;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

import app.account.widget.ColoredLinkMovementMethod;
import app.account.widget.ThrottledClickSpan;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.model.data.AccountRes;

/** The "no password set" note shown before logging out: exit, or set a password first. */
public class LogoutDialogOwner {
    public final Activity activity;
    public final AccountRes account;
    public final Callback callback;

    public interface Callback {
        void onLogout();
    }

    public LogoutDialogOwner(Activity activity, AccountRes account, Callback callback) {
        this.activity = activity;
        this.account = account;
        this.callback = callback;
    }

    public boolean hasAccount() {
        return account != null && !(TextUtils.isEmpty(account.phone) && TextUtils.isEmpty(account.email));
    }

    public void show() {
        PromptDialog dialog = new PromptDialog.Builder(activity, R.style.dialog_soft_input)
                .setTitle(activity.getString(R.string.xn_set_pwd_note))
                .setView(R.layout.xn_logout_note)
                .setPositiveButton(activity.getString(R.string.xn_logout), new LogoutDialogListener(this))
                .setNegativeButton(activity.getString(R.string.xn_cancel), null).show();
        String link = activity.getString(R.string.xn_set_pwd);
        String text = activity.getString(R.string.xn_logout_no_pwd, link);
        SpannableString spannable = new SpannableString(text);
        int start = text.indexOf(link);
        spannable.setSpan(new ThrottledClickSpan(activity, new SetPwdDialogListener(this, dialog)),
                start, start + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView note = dialog.findViewById(R.id.note);
        note.setText(spannable);
        note.setMovementMethod(ColoredLinkMovementMethod.getInstance());
    }
}
