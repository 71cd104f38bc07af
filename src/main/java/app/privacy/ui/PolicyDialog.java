/*
 * Holds the activity and callback for a policy dialog and fetches policy links on demand.
 * loadPolicy shows a loading indicator and sends the policy GET request with type, language and
 * brand. It then opens either the user agreement or the privacy policy in WebViewActivity. The
 * dialog's click listeners read activity and listener from here and call loadPolicy when no local
 * URL exists.
 */
package app.privacy.ui;

import android.text.TextUtils;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.help.view.WebViewActivity;
import com.transsion.xuanniao.account.model.data.PolicyRes;

import java.util.HashMap;

import app.account.ui.BrandUtils;
import app.auth.request.ApiCallback;
import app.auth.request.RequestSender;
import account.util.AccountUtils;

public class PolicyDialog {
    public final BaseActivity activity;
    /**
     * LogoutClickListener only checks this for null, and a null callback skips the forced logout.
     */
    public final PolicyDialogCallback listener;
    public PromptDialog dialog;

    public PolicyDialog(BaseActivity activity, PolicyDialogCallback listener) {
        this.activity = activity;
        this.listener = listener;
    }


    public void loadPolicy(String type) {
        activity.showLoading(activity.getString(R.string.xn_loading));
        RequestSender sender = new RequestSender(activity);
        HashMap<String, String> data = new HashMap<>();
        String language = AccountUtils.getLanguage(activity);
        data.put("type", TextUtils.equals(activity.getPackageName(), "tech.palm.id") ? "palmId" : "sdk");
        // Plus signs become hyphens, so "en+US" is sent as "en-US".
        data.put("language", language.replaceAll("\\+", "-"));
        data.put("brand", BrandUtils.getLegalPathSegment());
        sender.sendGet("/app/policy/get", data, new ApiCallback(activity, type, PolicyRes.class) {
            @Override
            public void onResult(int code, Object data, String type) {
                PolicyRes res = (PolicyRes) data;
                activity.hideLoading();
                // Any type other than exactly "usage", including "Policy", opens the privacy
                // policy URL.
                if ("usage".equals(type)) {
                    WebViewActivity.openUrl(activity, R.string.xn_user_agreement, res.usageUrl);
                } else {
                    WebViewActivity.openUrl(activity, R.string.xn_privacy_policy, res.privacyUrl);
                }
            }

            @Override
            public void onRetry() {
                // type is the captured loadPolicy parameter, so a retry shows the loading
                // indicator again and resends the identical request.
                loadPolicy(type);
            }
        });
    }

    /**
     * Declares no methods; LogoutClickListener only checks whether one was supplied.
     */
    public interface PolicyDialogCallback {
    }
}
