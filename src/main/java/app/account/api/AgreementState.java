package app.account.api;

import android.content.Context;

import com.transsion.xuanniao.account.model.data.CloudConfigRes;

/** Cached agreement state for the brand-upgrade note. */
public class CacheHolder {
    public final Context context;

    public CacheHolder(Context context) {
        this.context = context;
    }

    public static CacheHolder getInstance(Context context) {
        return new CacheHolder(context.getApplicationContext());
    }

    public boolean isAgreementRequired() {
        return CloudConfigRes.privacyNeedAgree(context);
    }
}
