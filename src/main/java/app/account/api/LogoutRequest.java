/*
 * Sends a GET with no parameters to the logout endpoint through a new RequestSender, reporting the
 * outcome to the given callback.
 */
package app.account.api;

import android.content.Context;

import app.auth.request.ApiCallback;
import app.auth.request.RequestSender;

public class LogoutRequest {
    public <T> void logout(Context context, ApiCallback<T> callback) {
        RequestSender requestSender = new RequestSender(context);
        requestSender.sendGet("/sdk/login/logout", null, callback);
    }
}
