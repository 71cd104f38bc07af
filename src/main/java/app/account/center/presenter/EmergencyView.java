/*
 * Screen contract that receives one emergency entry to display.
 */
package app.account.center.presenter;

import com.transsion.xuanniao.account.model.data.EmergencyListRes;

import app.context.ContextProvider;

public interface EmergencyView extends ContextProvider {
    void showEmergency(EmergencyListRes.Emergency emergency);
}
