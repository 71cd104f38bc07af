/*
 * Screen contract told when logout has succeeded.
 */
package app.account.center.presenter;

import app.context.ContextProvider;

public interface ClearDataView extends ContextProvider {
    void onLogoutSuccess();
}
