/*
 * Receives fetched policy data with its request type, and ContextProvider supplies the context.
 */
package app.policy.presenter;

import app.context.ContextProvider;
import com.transsion.xuanniao.account.model.data.PolicyRes;

public interface PolicyView extends ContextProvider {
    void showPolicy(PolicyRes data, String type);
}
