/*
 * Builds OkHttp requests for account endpoints and sends them on the client returned by
 * ApiClient.getClient. POST requests carry a Gson JSON body and are either queued or blocking,
 * while GET requests carry their parameters in the query string. Failures while building or
 * queueing a request are reported through ApiCallback when the callback is one, and otherwise only
 * logged.
 */
package app.auth.request;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;

import java.util.HashMap;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends JSON POST and GET requests through OkHttp 3.
 */
public class HttpClient {

    /**
     * Content type used for every POST body, even an empty one.
     */
    public static final MediaType JSON_TYPE = MediaType
            .parse("application/json; charset=utf-8");

    public void postAsync(Context context, String url, Object params, Callback call) {

        try {
            final Request.Builder requestBuilder = new Request.Builder();

            requestBuilder.url(url);

            // Null params send an empty body rather than the JSON text null.
            String body = "";
            if (params != null) {
                body = new Gson().toJson(params);
            }

            final RequestBody requestBody = RequestBody.create(JSON_TYPE, body);
            requestBuilder.post(requestBody);


            // enqueue returns at once, and OkHttp later calls the callback on its own thread.
            ApiClient.getClient(context).newCall(requestBuilder.build()).enqueue(call);

        } catch (Exception e) {
            // Only errors thrown before enqueue reach this point, for example a URL that
            // Request.Builder.url rejects; they are delivered as code 1.
            if(call instanceof ApiCallback){
                ApiCallback apiCallback=(ApiCallback)call;
                BaseData data=new BaseData();
                data.code=1;
                data.message=context.getString(R.string.xn_net_unavailable);
                apiCallback.deliverError(data);
            }
            Log.e("NetWorkProxy", Log.getStackTraceString(e));
        }
    }

    /**
     * Blocks the calling thread until a response or an I/O error, and the caller owns the returned
     * Response and must close it. Any exception, including Android's refusal of network access on
     * the main thread, makes this return null.
     */
    public Response postSync(Context context, String url, Object params) {

        try {
            final Request.Builder requestBuilder = new Request.Builder();

            requestBuilder.url(url);

            String body = "";
            if (params != null) {
                body = new Gson().toJson(params);
            }
            final RequestBody requestBody = RequestBody.create(JSON_TYPE, body);
            requestBuilder.post(requestBody);


            return ApiClient.getClient(context).newCall(requestBuilder.build()).execute();

        } catch (Exception e) {
            Log.e("NetWorkProxy", Log.getStackTraceString(e));
        }

        return null;
    }



    public void getAsync(Context context, String url, HashMap<String, String> params, Callback call) {

        try {
            final Request.Builder requestBuilder = new Request.Builder();

            // GET sends no body, so params go into the URL.
            url = buildUrl(url, params);
            requestBuilder.url(url);

            ApiClient.getClient(context).newCall(requestBuilder.build()).enqueue(call);

        } catch (Exception e) {
            if(call instanceof ApiCallback){
                ApiCallback apiCallback=(ApiCallback)call;
                BaseData data=new BaseData();
                data.code=1;
                data.message=context.getString(R.string.xn_net_unavailable);
                apiCallback.deliverError(data);
            }
            Log.e("NetWorkProxy", Log.getStackTraceString(e));
        }
    }



    /**
     * Example: url /a with {k: "x y"} gives /a?k=x%20y, with the trailing & cut off by the
     * substring. Pair order follows HashMap iteration, and null or empty params return url
     * unchanged.
     */
    public final String buildUrl(String url, HashMap<String, String> params){
        if (params != null && params.size() > 0){
            StringBuilder sb = new StringBuilder(url);
            sb.append("?");
            for (String key : params.keySet()){
                sb.append(key).append("=").append(Uri.encode(params.get(key))).append("&");
            }
            url = sb.toString().substring(0, sb.length() - 1);
        }
        return url;
    }
}
