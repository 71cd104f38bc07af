/*
 * Sends a new password to the server, either as a reset that carries the email, phone, ticket and
 * verification code held in the fields, or as a request with only the password. In both cases the
 * password from the view is RSA-encrypted with an embedded public key. The body is wrapped by
 * CommReq.generateReq using cipher parameters from AccountManager and posted by RequestSender. The
 * matching callback reports back through this presenter and its view. onRetry reads isReset and
 * the contact, ticket and code fields at call time, so these must be set before it runs.
 */
package account.pwd.presenter;

import app.account.api.PasswordVerifyRequest;
import app.account.session.AppConfig;
import app.account.store.AccountManager;
import app.auth.request.RequestSender;

import account.util.AccountUtils;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.model.data.BaseEncryptRes;
import com.transsion.xuanniao.account.model.data.CommReq;
import com.transsion.xuanniao.account.model.data.ResetPwdReq;
import com.transsion.xuanniao.account.pwd.view.SetPwdActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * mvp的presenter层，进行网络数据请求
 */
public class SetPwdPresenter extends BasePresenter<SetPwdView> {

    public PasswordVerifyRequest requester = new PasswordVerifyRequest();

    /**
     * Not read here; NewPwdCallback checks it to decide whether to report changePwdResult.
     */
    public boolean isChangePwd;

    /**
     * Chooses between the reset and new-password endpoints in onRetry, and turns on resetFinish
     * reporting in both callbacks.
     */
    public boolean isReset;

    public String verificationCode;
    //电话号码
    public String phone;
    //邮箱
    public String email;

    public String ticket;

    /**
     * Shows loading first; hiding it is left to the callback or to the catch block.
     */
    public void onRetry() {
        if (isReset) {
            try {
                getActivity().showLoading(getActivity().getString(R.string.xn_loading));
                ResetPwdReq req = new ResetPwdReq();
                req.email = email;
                req.phone = phone;
                req.ticket = ticket;
                req.verificationCode = verificationCode;
                req.password = AccountUtils.rsaEncrypt(view.getPassword(),
                        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC591VlH9xM+TZYuWM4WZnxKYryc6xrGWco+jDFRfMNyLmET3bcEPnaCkZNcuVxjFvofiXfN4yNXFFY7iSysLzZ5GdnvAwYne8ONRxJuX2ixvMYduBhaPj2AAfEHZ6H3yo2kV6q8CX3CGzmLkz8pDPia9wmafjXSxObaPFgOEF0GwIDAQAB");
                SetPwdActivity activity = getActivity();
                ResetPwdCallback callback = new ResetPwdCallback(this, getActivity(), BaseEncryptRes.class);
                RequestSender sender = new RequestSender(activity);

                req.clientId = AppConfig.INSTANCE.clientId;
                // The same cipher parameters are stored on the callback and passed to generateReq,
                // so building the request and handling its reply use one session.
                callback.session = AccountManager.Holder.INSTANCE.getCipherParams();

                sender.sendPost("/sdk/password/reset-crypt", CommReq.generateReq(activity, callback.session, req), callback);

            } catch (Exception e) {
                // An exception from encryption or request building is treated as a network
                // failure: loading is hidden and the xn_net_unavailable text is shown.
                e.printStackTrace();
                getActivity().hideLoading();
                getActivity().showToast(getActivity().getString(R.string.xn_net_unavailable));
            }
        } else {
            try {
                getActivity().showLoading(getActivity().getString(R.string.xn_loading));

                String encryptPassword = AccountUtils.rsaEncrypt(view.getPassword(),
                        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC591VlH9xM+TZYuWM4WZnxKYryc6xrGWco+jDFRfMNyLmET3bcEPnaCkZNcuVxjFvofiXfN4yNXFFY7iSysLzZ5GdnvAwYne8ONRxJuX2ixvMYduBhaPj2AAfEHZ6H3yo2kV6q8CX3CGzmLkz8pDPia9wmafjXSxObaPFgOEF0GwIDAQAB");

                SetPwdActivity activity = getActivity();
                NewPwdCallback newPwdCallback = new NewPwdCallback(this, getActivity(), BaseEncryptRes.class);

                // Unlike the reset branch, this body carries only the encrypted password and sets
                // no clientId.
                Map map = new HashMap<>();
                map.put("password", encryptPassword);

                newPwdCallback.session = AccountManager.Holder.INSTANCE.getCipherParams();

                Object body = CommReq.generateReq(activity, newPwdCallback.session, map);
                new RequestSender(activity).sendPost("/sdk/password/new-crypt", body, newPwdCallback);
            } catch (Exception e) {
                e.printStackTrace();
                getActivity().hideLoading();
                getActivity().showToast(getActivity().getString(R.string.xn_net_unavailable));
            }
        }

    }


    /**
     * Assumes the view's context is a SetPwdActivity; any other context makes this cast throw
     * ClassCastException.
     */
    public final SetPwdActivity getActivity() {
        return (SetPwdActivity) view.getContext();
    }
}
