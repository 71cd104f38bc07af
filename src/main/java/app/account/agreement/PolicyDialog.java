/*
 * Decides whether the policy note must be shown, and fetches policy documents for a BaseActivity.
 * needShowNote reads the shared "AccountPrefs" store and the linked brand. markAgreed writes the
 * agreement flag there, so later needShowNote calls return false. requestPolicy asks the server
 * for policy links and opens the chosen one in WebViewActivity. The two click listeners in this
 * package share one instance, reading its activity and its lastClickTime throttle field.
 */
package app.account.agreement;

import account.util.AccountUtils;
import app.account.store.AccountManager;
import app.account.ui.BrandUtils;
import app.auth.request.ApiCallback;
import app.auth.request.RequestSender;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.help.view.WebViewActivity;
import com.transsion.xuanniao.account.model.data.PolicyRes;

import java.util.HashMap;

public class PolicyDialog {
    public BaseActivity activity;
    public PromptDialog dialog;
    public TextView messageView;
    public Button acceptButton;
    /**
     * Both click listeners share this as the time of the last tap, in milliseconds. Starting at 0
     * lets the first tap pass the one-second throttle, because the current time is far more than
     * 1000 ms past 0.
     */
    public long lastClickTime = 0L;
    public DialogInterface.OnClickListener agreeListener;
    public DialogInterface.OnClickListener cancelListener;
    /**
     * markAgreed sets this preference key and needShowNote checks it; both use the "AccountPrefs"
     * file in MODE_PRIVATE.
     */
    private static final String KEY_HAVE_AGREE = "have_agree_brand";

    public PolicyDialog(BaseActivity activity, DialogInterface.OnClickListener agreeListener,
                        DialogInterface.OnClickListener cancelListener) {
        this.activity = activity;
        this.agreeListener = agreeListener;
        this.cancelListener = cancelListener;
    }

    /**
     * The checks run in order and the first match decides. A missing client id, an earlier
     * agreement or a logged-out state give false, and an empty linked brand gives true. A brand
     * other than the one string compared below gives false, while that string gives true. Any
     * exception is logged and gives false.
     */
    public static boolean needShowNote(Context context) {
        try {
            if (BrandUtils.checkClientIdMissing(context)) return false;

            if (context.getApplicationContext().getSharedPreferences("AccountPrefs",
                    Context.MODE_PRIVATE).getBoolean(KEY_HAVE_AGREE, false))
                return false;

            if (!context.getApplicationContext().getSharedPreferences("AccountPrefs",
                    Context.MODE_PRIVATE).getBoolean("is_logged_in", false))
                return false;

            String brandId = AccountManager.Holder.INSTANCE.getLinkedBd();
            Log.d("com.palm.id.log", "needShowNote brandId = " + brandId);
            if (TextUtils.isEmpty(brandId)) return true;

            if (!"Palm ID".equals(brandId)) return false;

        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
            return false;
        }

        return true;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk asynchronously, so a
     * following needShowNote call already sees the flag.
     */
    public void markAgreed(Context context) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("AccountPrefs",
                Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_HAVE_AGREE, true);
        editor.apply();
    }

    /**
     * Shows the loading indicator, then sends GET /app/policy/get with type, language and brand
     * parameters; onResult hides the indicator after opening the page.
     */
    public void requestPolicy(String policyType) {
        activity.showLoading(activity.getString(R.string.xn_loading));
        String lang = AccountUtils.getLanguage(activity);
        String type;
        // The host package name picks the type parameter: one value for the single matching
        // package, "sdk" for any other.
        if (TextUtils.equals(activity.getPackageName(), "tech.palm.id")) {
            type = "palmId";
        } else {
            type = "sdk";
        }
        ApiCallback callback = new ApiCallback<PolicyRes>(activity, policyType, PolicyRes.class) {
            @Override
            public void onRetry() {
                if (activity == null) return;
                // A retry reissues the whole request with the same policyType, which shows the
                // loading indicator again.
                requestPolicy(policyType);
            }

            @Override
            public void onResult(int code, PolicyRes data, String message) {
                if (activity == null) return;

                // A message of "usage" opens the user agreement URL from the response; any other
                // message opens the privacy policy URL.
                if ("usage".equals(message)) {
                    WebViewActivity.openUrl(activity, R.string.xn_user_agreement, data.usageUrl);
                } else {
                    WebViewActivity.openUrl(activity, R.string.xn_privacy_policy, data.privacyUrl);
                }
                activity.hideLoading();
            }
        };
        RequestSender requestSender = new RequestSender(activity);
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        // Each "+" in the language tag becomes "-", so a value like "en+US" is sent as "en-US".
        params.put("language", lang.replaceAll("\\+", "-"));
        String brandId = BrandUtils.getLegalPathSegment();
        params.put("brand", brandId);
        requestSender.sendGet("/app/policy/get", params, callback);
    }
}
