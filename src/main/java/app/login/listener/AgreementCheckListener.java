/*
 * Responds to the agreement checkbox on the login screen. Checking it turns on Athena reporting
 * and records consent with five version strings: two from the AccountPrefs file and three from a
 * preference file named after the package. Unchecking skips both steps. In either state, a second
 * checkbox on the activity is set to match.
 */
package app.login.listener;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.login.view.LoginActivity;

import tech.palm.lib.athena.AthenaImpl;

public class AgreementCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final LoginActivity activity;

    public AgreementCheckListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
        if (isCheck) {
            AthenaImpl.getInstance(activity).enableAthena(isCheck);
            SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
            // Each of these three falls back to an empty string when its key was never stored.
            String extPrivacyVersion = sharedPreferences.getString("ext_privacy_policy_version", "");
            String extAgreementVersion = sharedPreferences.getString("ext_user_agreement_version", "");
            String extDeveloperVersion = sharedPreferences.getString("ext_developer_policy_version", "");
            Context context = activity.getApplicationContext();
            SharedPreferences preferences = context.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
            // These two fall back to the versions bundled as string resources.
            String privacyVersion = preferences.getString("privacy_version", context.getString(R.string.xn_privacy_version));
            String agreementVersion = preferences.getString("user_agreement_version", context.getString(R.string.xn_user_agreement_version));
            AthenaImpl.getInstance(activity).authorizeCl(privacyVersion, agreementVersion, extPrivacyVersion, extAgreementVersion, extDeveloperVersion);
        }
        // Mirrors both states, so unchecking also clears the second box; skipped when
        // agreementCheck2 is null.
        if (activity.agreementCheck2 != null) {
            activity.agreementCheck2.setChecked(isCheck);
        }
    }
}
