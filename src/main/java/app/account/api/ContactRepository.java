package app.account.api;

import android.content.Context;

import app.auth.request.ApiCallback;
import app.auth.request.RequestSender;

import com.transsion.xuanniao.account.model.data.AddContactReq;
import com.transsion.xuanniao.account.model.data.UpdateContactReq;

/** The account's emergency contact on the server. */
public class ContactRepository {
    public <T> void list(Context context, ApiCallback<T> callback) {
        new RequestSender(context).sendPost("/app/emergency/list", null, callback);
    }

    public <T> void add(Context context, AddContactReq req, ApiCallback<T> callback) {
        new RequestSender(context).sendPost("/app/emergency/add", req, callback);
    }

    public <T> void update(Context context, UpdateContactReq req, ApiCallback<T> callback) {
        new RequestSender(context).sendPost("/app/emergency/update", req, callback);
    }
}
