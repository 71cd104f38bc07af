/*
 * Screen contract that redraws the third-party list and receives access tokens.
 */
package app.account.third.presenter;

import app.context.ContextProvider;

public interface TripartiteView extends ContextProvider {
    /**
     * 刷新第三方账号列表
     */
    void refreshList();

    void showToken(int thirdType, String token);
}
