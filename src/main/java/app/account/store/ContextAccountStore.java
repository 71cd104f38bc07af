/*
 * Wraps a Context so AccountManager can reach its application context.
 */
package app.account.store;

import android.content.Context;

public class ContextAccountStore implements AccountStoreSource {

    public final Context context;

    public ContextAccountStore(Context context) {
        this.context = context;
    }
}
