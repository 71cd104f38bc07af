/*
 * Fetches the policy document links for the privacy center screen and hands them to the attached
 * PolicyView. loadPolicy shows a loading indicator and sends a GET with type, language and brand
 * parameters. Its callback hides the indicator and passes the parsed PolicyRes to showPolicy, and
 * a retry repeats the whole request.
 */
package app.policy.presenter;

import app.account.ui.BrandUtils;
import app.auth.request.ApiCallback;
import app.auth.request.RequestSender;
import account.util.AccountUtils;

import android.text.TextUtils;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.help.view.PrivacyCenterActivity;
import com.transsion.xuanniao.account.model.data.PolicyRes;

import java.util.HashMap;

public class PolicyPresenter extends BasePresenter<PolicyView> {
    public void loadPolicy(String type) {
        currentActivity().showLoading(currentActivity().getString(R.string.xn_loading));
        RequestSender sender = new RequestSender(currentActivity());
        HashMap<String, String> data = new HashMap<>();
        String language = AccountUtils.getLanguage(currentActivity());
        // The type parameter is "palmId" only when the running package name equals the hard-coded
        // one; every other package sends "sdk".
        data.put("type", TextUtils.equals(currentActivity().getPackageName(), "tech.palm.id") ? "palmId" : "sdk");
        // The regex matches a literal plus sign, so a language value such as "en+US" is sent as
        // "en-US".
        data.put("language", language.replaceAll("\\+", "-"));
        data.put("brand", BrandUtils.getLegalPathSegment());
        sender.sendGet("/app/policy/get", data, new ApiCallback(currentActivity(), type, PolicyRes.class) {
            @Override
            public void onResult(int code, Object data, String type) {
                PolicyRes res = (PolicyRes) data;
                // The reply can arrive after the view has gone, so both hiding the indicator and
                // calling showPolicy are skipped when no view is attached.
                if (isViewAttached()) {
                    currentActivity().hideLoading();
                    view.showPolicy(res, type);
                }
            }

            @Override
            public void onRetry() {
                // onRetry has no type parameter, so the type resent here is the one captured from
                // the enclosing loadPolicy call.
                if (!isViewAttached()) return;
                loadPolicy(type);
            }
        });
    }

    /**
     * Requires the view's context to be a PrivacyCenterActivity; any other context makes this cast
     * throw.
     */
    public final PrivacyCenterActivity currentActivity() {
        return (PrivacyCenterActivity) view.getContext();
    }
}
