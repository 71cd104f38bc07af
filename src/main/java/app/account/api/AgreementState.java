package app.account.api;

import android.content.Context;

import com.transsion.xuanniao.account.model.data.CloudConfigRes;

/** Cached agreement state for the brand-upgrade note. */
public class AgreementState {
    public final Context context;

    public AgreementState(Context context) {
        this.context = context;
    }

    public static AgreementState getInstance(Context context) {
        return new AgreementState(context.getApplicationContext());
    }

    public boolean isAgreementRequired() {
        return CloudConfigRes.privacyNeedAgree(context);
    }
}
