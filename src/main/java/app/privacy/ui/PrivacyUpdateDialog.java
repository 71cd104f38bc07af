/*
 * Shows a non-cancellable prompt asking the user to accept updated terms. Its text holds tappable
 * user-agreement, privacy-policy and help links. The first call to show builds the dialog, wires
 * both buttons to the callback and adds colored click spans to two TextViews; later calls re-show
 * it if it is hidden. The two document links share lastClickTime for throttling and call
 * loadPolicy when no URL is mapped locally. Accepting records agreement and reports true; refusing
 * reports false and forces a logout.
 */
package app.privacy.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.help.view.WebViewActivity;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;
import com.transsion.xuanniao.account.model.data.PolicyRes;

import java.util.HashMap;

import app.account.ui.BrandUtils;
import app.prefs.AccountPrefs;
import app.auth.request.ApiCallback;
import app.auth.request.RequestSender;
import account.util.AccountUtils;
import app.account.widget.ColoredLinkMovementMethod;
import app.account.widget.ThrottledClickSpan;
import tech.palm.lib.athena.AthenaImpl;

public class PrivacyUpdateDialog {
    public BaseActivity activity;
    public PromptDialog dialog;
    public UpdateDialogCallback listener;
    /**
     * Elapsed-realtime milliseconds of the last accepted agreement or privacy-policy tap. It
     * starts at 0, and only those two listeners update it.
     */
    public long lastClickTime;

    public PrivacyUpdateDialog(BaseActivity activity, UpdateDialogCallback listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show() {
        // Runs on every call, including re-shows of the existing dialog.
        AthenaImpl.getInstance(activity).agreementUpShow(CloudConfigRes.privacyVersion(activity));
        // The dialog and its spans are built only once. After that, a hidden dialog is shown again
        // and a visible one is left as it is.
        if (dialog == null) {
            dialog = new PromptDialog.Builder(activity, R.style.dialog_soft_input)
                    .setView(R.layout.xn_privacy_update_dialog)
                    .setTitle(activity.getString(R.string.xn_privacy_update_title))
                    .setPositiveButton(activity.getString(R.string.xn_accept), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reports "accept" with the stored agreement and privacy versions. It
                            // then records agreement through CloudConfigRes before notifying the
                            // listener.
                            AthenaImpl.getInstance(activity).agreementUpBtCl("accept", AccountPrefs.getInstance(activity).getUserAgreementVersion(), AccountPrefs.getInstance(activity).getPrivacyVersion());
                            CloudConfigRes.privacyAgree(activity);
                            // Without a listener the agreement is still recorded, but no one is
                            // notified.
                            if (listener != null) {
                                listener.callback(true);
                            }
                        }
                    })
                    .setNegativeButton(activity.getString(R.string.xn_refuse), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AthenaImpl.getInstance(activity).agreementUpBtCl("deny", AccountPrefs.getInstance(activity).getUserAgreementVersion(), AccountPrefs.getInstance(activity).getPrivacyVersion());
                            // A refusal forces a logout only when a listener exists, and then
                            // activity must be a UserCenterActivity or the cast throws.
                            if (listener != null) {
                                listener.callback(false);
                                UserCenterActivity.forceLogout((UserCenterActivity) activity);
                            }
                        }
                    })
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .show();
            TextView detailView = dialog.findViewById(R.id.updateDetail);
            Context context = activity;
            String userAgreement = context.getString(R.string.xn_user_agreement);
            String privacyPolicy = context.getString(R.string.xn_privacy_policy);
            // Both link labels are substituted into the detail string before brand rewriting, and
            // the spans are then located by searching for the labels.
            String fullTextRaw = context.getString(R.string.xn_privacy_update_detail, userAgreement, privacyPolicy);
            String fullText = BrandUtils.replaceBrandName(fullTextRaw);
            // The extra trailing space lies outside every span range, because the ranges are
            // computed on fullText.
            SpannableString spannable = new SpannableString(fullText + " ");
            // Both sides are lowercased, so the label is found case-insensitively. For example, a
            // 14-character label found at index 20 gives the span 20 to 34. The rewritten text
            // must still contain the label, since indexOf returning -1 would give an invalid
            // range.
            int startUa = fullText.toLowerCase().indexOf(userAgreement.toLowerCase());
            int endUa = startUa + userAgreement.length();
            // The same color is used for all three links.
            int colorPrimary = context.getColor(R.color.os_platform_basic_color_selector);
            spannable.setSpan(new ForegroundColorSpan(colorPrimary), startUa, endUa, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The color and click spans cover the same range, so exactly the highlighted text
            // responds to taps.
            spannable.setSpan(new ThrottledClickSpan(context, new AgreementClickListener(this, context)), startUa, endUa, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int startPp = fullText.toLowerCase().indexOf(privacyPolicy.toLowerCase());
            int endPp = startPp + privacyPolicy.length();
            spannable.setSpan(new ForegroundColorSpan(colorPrimary), startPp, endPp, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Both document links get this dialog as owner, which is how they share lastClickTime
            // and reach loadPolicy.
            spannable.setSpan(new ThrottledClickSpan(context, new PrivacyPolicyClickListener(this, context)), startPp, endPp, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            detailView.setText(spannable);
            detailView.setMovementMethod(ColoredLinkMovementMethod.getInstance());

            TextView tipsView = dialog.findViewById(R.id.tips);
            String privacyHelp = context.getString(R.string.xn_privacy_help);
            String tipsRaw = context.getString(R.string.xn_privacy_update_tips, privacyHelp);
            String tips = BrandUtils.replaceBrandName(tipsRaw);
            SpannableString tipsSb = new SpannableString(tips + " ");
            // The help label is located case-insensitively in the brand-rewritten tips string,
            // under the same containment requirement as the two labels above.
            int startHelp = tips.toLowerCase().indexOf(privacyHelp.toLowerCase());
            int endHelp = startHelp + privacyHelp.length();
            tipsSb.setSpan(new ForegroundColorSpan(colorPrimary), startHelp, endHelp, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tipsSb.setSpan(new ThrottledClickSpan(context, new HelpClickListener(this, context)), startHelp, endHelp, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tipsView.setText(tipsSb);
            tipsView.setMovementMethod(ColoredLinkMovementMethod.getInstance());
        } else if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Shows the loading indicator and sends a GET to the policy endpoint with type, language and
     * brand. The result opens the matching document in WebViewActivity.
     */
    public void loadPolicy(String type) {
        activity.showLoading(activity.getString(R.string.xn_loading));
        RequestSender sender = new RequestSender(activity);
        HashMap<String, String> data = new HashMap<>();
        String language = AccountUtils.getLanguage(activity);
        data.put("type", TextUtils.equals(activity.getPackageName(), "tech.palm.id") ? "palmId" : "sdk");
        // A plus sign becomes a hyphen, so "en+US" becomes "en-US".
        data.put("language", language.replaceAll("\\+", "-"));
        data.put("brand", BrandUtils.getLegalPathSegment());
        sender.sendGet("/app/policy/get", data, new ApiCallback(activity, type, PolicyRes.class) {
            @Override
            public void onResult(int code, Object data, String type) {
                PolicyRes res = (PolicyRes) data;
                activity.hideLoading();
                // Only "usage" opens the agreement; "Policy" from the privacy link, or any other
                // value, opens the privacy policy.
                if ("usage".equals(type)) {
                    WebViewActivity.openUrl(activity, R.string.xn_user_agreement, res.usageUrl);
                } else {
                    WebViewActivity.openUrl(activity, R.string.xn_privacy_policy, res.privacyUrl);
                }
            }

            @Override
            public void onRetry() {
                // Retries with the captured type, which shows the loading indicator again and
                // repeats the request.
                loadPolicy(type);
            }
        });
    }

    /**
     * Called with true after acceptance and with false after refusal.
     */
    public interface UpdateDialogCallback {
        void callback(boolean isAgree);
    }
}
