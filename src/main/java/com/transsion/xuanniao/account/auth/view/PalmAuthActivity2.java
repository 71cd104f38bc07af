/*
 * Shows a consent screen for an authorization request that another app started, so a signed-in
 * user can approve or reject the listed scopes. onCreate looks up the pending request by its id
 * and sends users who are not signed in to LoginActivity. Otherwise it fills in the user's avatar
 * and name, the calling app's label and icon, and a scope list parsed from the "scopes" intent
 * extra. Agreeing posts the chosen scopes to the authorize_confirm endpoint through
 * submitAuthRequest. The reply can end in an error, trigger one retry after a token refresh,
 * exchange the returned code for a token in requestToken, or hand the code and user info back as
 * the result. The waiting request hears the outcome through setResult, setException (inside
 * showError) or onCancel, usually followed by finish.
 */
package com.transsion.xuanniao.account.auth.view;

import app.account.store.AccountManager;
import app.account.ui.BitmapSaveTask;
import app.account.ui.BrandUtils;
import account.util.AccountUtils;
import app.auth.consent.ConsentRequest;
import app.auth.consent.ConsentRequest.ConsentScope;
import app.auth.listener.AvatarLoader;
import app.auth.listener.PalmAuthActivity2Callback;
import app.auth.view.LoginPresenter;
import app.auth.view.LoginView;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.transsion.athenacust.AthenaCust;
import com.transsion.gslb.GslbSdk;
import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.palmsdk.auth.PalmAuthManager;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.auth.data.AuthTokenRes;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.widget.RoundImageView;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.Config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * onTokenRefreshed and onLoginExpired are the LoginView callbacks. The presenter's view field
 * points at this activity from onCreate until onDestroy clears it.
 */
public class PalmAuthActivity2 extends BaseActivity implements LoginView {
    /**
     * Looked up from PalmAuthManager by request id. When no request matches, onCreate finishes at
     * once, so later methods that can still run check it for null.
     */
    public PalmAuthRequest authRequest;
    public LoginPresenter presenter;
    /**
     * Built from the "scopes" extra in onCreate. Its scopes list is the same list object
     * ScopeAdapter edits, so checkbox changes land in the ConsentScope objects of the request
     * whose toParams is sent on agree.
     */
    public ConsentRequest consentRequest;
    /**
     * Limits the 40055 reply to one token refresh and resubmission. Any later 40055 goes to
     * showError. It is never reset, so this happens at most once per activity instance.
     */
    public boolean retried = false;
    public static int sequence;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved-state id is read first and the intent extra is only the fallback, so a
        // recreated activity resolves the same request it had before.
        String requestId = null;
        if (savedInstanceState != null) {
            requestId = savedInstanceState.getString("auth_request");
        }
        if (null == requestId) {
            requestId = getIntent().getStringExtra("auth_request");
        }
        authRequest = PalmAuthManager.getInstance(this).getAuthRequest(requestId);
        // No request matches the id, so there is nothing to answer and nothing to track; leave
        // before building any UI.
        if (authRequest == null) {
            finish();
            return;
        }
        presenter = new LoginPresenter();
        presenter.view = this;
        // The sign-in state is the is_logged_in flag in AccountPrefs. When it is false,
        // LoginActivity is started with the caller's package and this request id, and this
        // activity finishes without showing the consent list.
        boolean loggedIn = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE)
                .getBoolean("is_logged_in", false);
        if (!loggedIn) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("isFinish", true);
            intent.putExtra("source", authRequest.getAuthParam().getPkgName());
            intent.putExtra("auth_request", authRequest.getAuthRequestId());
            startActivity(intent);
            finish();
        } else {
            //login && 展示授权列表
            setContentView(R.layout.xn_activity_palm_auth2);
            ActionBar actionBar = getActionBar();
            // The mask covers custom, home and title, and only custom is set. This shows the
            // custom bar view and hides the default home icon and title. Up navigation is then
            // enabled and handled in onOptionsItemSelected.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                    ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setCustomView((R.layout.xn_action_bar));
            TextView title = actionBar.getCustomView().findViewById(R.id.title);
            title.setText(R.string.sdk_text_actionbar);
            View questionImage = actionBar.getCustomView().findViewById(R.id.questionImage);
            questionImage.setVisibility(View.GONE);
            // Nothing is filled in when no account is stored, and the portrait and name keep their
            // layout defaults.
            AccountRes account = AccountManager.Holder.INSTANCE.loadAccount(this);
            if (null != account) {
                RoundImageView imageView = findViewById(R.id.portrait);
                boolean hasExternalPictures = BrandUtils.hasExternalPictures(this);
                // With external pictures available, a local copy of the avatar is tried first.
                // Otherwise Glide loads avatarUrl directly with the default portrait options.
                if (hasExternalPictures) {
                    String fileName = account.avatarUrl;
                    Bitmap avatar = null;
                    if (!TextUtils.isEmpty(fileName) && BrandUtils.hasExternalPictures(this)) {
                        // The substring keeps the leading slash. For an avatarUrl ending in
                        // "/c.png", fileName becomes "/c.png", and the path is the
                        // OriPicture/avatar folder plus "/" plus "/c.png".
                        fileName = fileName.substring(fileName.lastIndexOf("/"));
                        String path = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                                + "/OriPicture/avatar/" + fileName;
                        try {
                            avatar = BitmapFactory.decodeFile(path);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // No cached bitmap was decoded. If the URL has a slash, the folder is created
                    // and a BitmapSaveTask on a new thread saves to the same path built the same
                    // way as the decode path above, with the loader handed to it. Otherwise
                    // loader.onSaved(null) is called directly on this thread.
                    if (null == avatar) {
                        fileName = account.avatarUrl;
                        AvatarLoader loader = new AvatarLoader(this, account, imageView);
                        if (!TextUtils.isEmpty(fileName)
                                && fileName.lastIndexOf("/") != -1
                                && BrandUtils.hasExternalPictures(this)) {
                            fileName = fileName.substring(fileName.lastIndexOf("/"));
                            File avatarFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                                    + "/OriPicture/avatar");
                            if (!avatarFile.exists()) {
                                avatarFile.mkdirs();
                            }
                            String filePath = avatarFile.getPath() + "/" + fileName;
                            new Thread(new BitmapSaveTask(null, account.avatarUrl, filePath, loader)).start();
                        } else {
                            loader.onSaved(null);
                        }
                    } else {
                        imageView.setImageBitmap(avatar);
                    }
                } else {
                    Glide.with(getApplicationContext())
                            .load(account.avatarUrl)
                            .apply(buildAvatarOptions())
                            .into(imageView);
                }
                TextView nickName = findViewById(R.id.nickName);
                // An empty or null nickname falls back to the username.
                if (TextUtils.isEmpty(account.nickname)) {
                    nickName.setText(account.username);
                } else {
                    nickName.setText(account.nickname);
                }
            }
            // The caller's label fills the tip and the brand-adjusted declaration text, and its
            // icon fills the header. If the package cannot be found, getApplicationInfo throws,
            // the error is only logged, and those views keep their layout defaults.
            String originPkg = authRequest.getAuthParam().getPkgName();
            PackageManager packageManager = getPackageManager();
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(originPkg,
                        PackageManager.GET_META_DATA);
                CharSequence applicationLabel = packageManager.getApplicationLabel(applicationInfo);
                ((TextView) findViewById(R.id.tvAppName)).setText(getString(R.string.sdk_text_auth_tips, applicationLabel));
                Drawable applicationIcon = packageManager.getApplicationIcon(applicationInfo);
                ((ImageView) findViewById(R.id.ivAppIcon)).setImageDrawable(applicationIcon);
                ((TextView) findViewById(R.id.tvDeclare)).setText(BrandUtils.replaceBrandName(getString(R.string.sdk_text_declare, applicationLabel)));
            } catch (Exception e) {
                Log.d("com.palm.id.log", Log.getStackTraceString(e));
            }
            // The extra is expected to be JSON with a "scopes" array of objects and an
            // "authorization_request_id" string. Any parse failure is reported as 40104 through
            // showError, which also finishes. A missing or empty extra cancels the request
            // instead.
            String scopesValue = getIntent().getStringExtra("scopes");
            if (!TextUtils.isEmpty(scopesValue)) {
                try {
                    JSONObject json = new JSONObject(scopesValue);
                    JSONArray jsonArray = json.getJSONArray("scopes");
                    List<ConsentScope> scopes = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.getJSONObject(i);
                        scopes.add(new ConsentScope(item));
                    }
                    String consentRequestId = json.getString("authorization_request_id");
                    consentRequest = new ConsentRequest(consentRequestId, scopes);
                    // Must follow the assignment above, because bindViews reads consentRequest
                    // both for the adapter and in the agree handler.
                    bindViews();
                } catch (Exception e) {
                    e.printStackTrace();
                    showError(40104, e.getMessage());
                }
            } else {
                authRequest.onCancel();
                finish();
            }
        }
        // Reached by every path past the null-request check, including the login redirect, the
        // cancel path and the parse error. The show event is therefore submitted even when finish
        // has already been called.
        Bundle map = new Bundle();
        map.putString("appid", authRequest.getAuthParam().getAppid());
        map.putString("version", "2.0.0.16");
        new AthenaCust("sdk_auth_show", 7710)
                .trackCommon(map, null)
                .submit();
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Gives the list an adapter over the consent scopes and wires the two buttons. Each button
     * submits a click event first, with "allow" or "reject" in the button field.
     */
    public void bindViews() {
        ListView listView = findViewById(R.id.listView);
        ScopeAdapter adapter = new ScopeAdapter(this, consentRequest.scopes);
        listView.setAdapter(adapter);
        findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle map = new Bundle();
                map.putString("appid", authRequest.getAuthParam().getAppid());
                map.putString("version", "2.0.0.16");
                map.putString("button", "allow");
                new AthenaCust("sdk_auth_cl", 7710)
                        .trackCommon(map, null)
                        .submit();
                // Passes true so the loading view appears. The resubmission from onTokenRefreshed
                // passes false for the same params.
                submitAuthRequest(consentRequest.toParams(), true);
            }
        });
        findViewById(R.id.btn_reject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle map = new Bundle();
                map.putString("appid", authRequest.getAuthParam().getAppid());
                map.putString("version", "2.0.0.16");
                map.putString("button", "reject");
                new AthenaCust("sdk_auth_cl", 7710)
                        .trackCommon(map, null)
                        .submit();
                authRequest.onCancel();
                finish();
            }
        });
    }

    /**
     * Checks connectivity, then builds headers and a form body from the consent params plus the
     * approval flag and request id. It posts them through the presenter's OkHttp client, so the
     * callback below runs on an OkHttp worker thread rather than the UI thread.
     */
    public final void submitAuthRequest(Map<String, Object> params, boolean showProgress) {
        // Network is usable when a Wi-Fi, cellular, VPN or ethernet transport is active
        boolean connected = false;
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            try {
                // API 23 and later inspect the active network's transports, and older releases
                // fall back to NetworkInfo.isConnected. A missing service, a missing network or
                // any exception leaves connected false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Network network = connectivityManager.getActiveNetwork();
                    if (network != null) {
                        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                        if (capabilities != null) {
                            connected = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                        }
                    }
                } else {
                    NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                    if (info != null) {
                        connected = info.isConnected();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Offline is reported as 40103, which records the error and finishes before any request is
        // built.
        if (!connected) {
            showError(40103, "network unavailable");
            return;
        }
        // Nothing was selected to send, so the request is cancelled rather than posted.
        if (params == null || params.isEmpty()) {
            authRequest.onCancel();
            finish();
            return;
        }
        Map<String, String> headers = new HashMap<>();
        AccountManager accountManager = AccountManager.Holder.INSTANCE;
        // ensureStore runs before loadConfig. With no stored config the Authorization header still
        // goes out, with only the Bearer prefix.
        accountManager.ensureStore(this);
        Config config = accountManager.loadConfig();
        headers.put("Authorization", "Bearer " + (config != null ? config.token : ""));
        headers.put("Language", getResources() != null ? getResources().getString(R.string.xn_language) : "");
        PalmAuthParam authParam = authRequest.getAuthParam();
        headers.put("AppSign", authParam.getAppSign());
        headers.put("AppPackage", authParam.getPkgName());

        // Copies the caller's map so it stays unchanged. The two puts below replace any same-named
        // keys that came from the consent params.
        Map<String, Object> mapParams = new HashMap<>(params);
        mapParams.put("user_oauth_approval", true);
        mapParams.put("authorization_request_id", consentRequest.requestId);
        if (showProgress) {
            showLoading(getString(R.string.xn_loading_login));
        }
        Callback callback = new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.d("com.palm.id.log", Log.getStackTraceString(e));
                showError(40104, e.getMessage());
                Bundle map = new Bundle();
                map.putString("appid", authRequest.getAuthParam().getAppid());
                map.putString("version", "2.0.0.16");
                map.putString("ti_s_result", "failure");
                new AthenaCust("sdk_auth_result", 7710)
                        .trackCommon(map, null)
                        .submit();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                try {
                    int httpCode = response.code();
                    // The body is read once and parsed as JSON whatever the status. A non-200 code
                    // only adds a log of the body.
                    String resp = response.body().string();
                    Log.d("com.palm.id.log", "onResponse code = " + httpCode);
                    if (httpCode != 200) {
                        Log.d("com.palm.id.log", "onResponse body = " + resp);
                    }
                    JSONObject json = new JSONObject(resp);
                    int errorCode = json.optInt("errorCode", 0);
                    // Two error shapes are accepted: errorCode with error_description, or code
                    // with message, and a positive errorCode wins. Example: {"code":40055} on the
                    // first attempt sets retried and asks the presenter to refresh the token
                    // instead of finishing. A second 40055 goes to showError. Both branches track
                    // a failure event with the errcode.
                    if ((errorCode > 0) || (json.optInt("code") > 0)) {
                        if (errorCode > 0) {
                            showError(errorCode, json.optString("error_description"));
                        } else {
                            errorCode = json.optInt("code");
                            String message = json.optString("message");
                            if (errorCode == 40055 && !retried) {
                                retried = true;
                                presenter.refreshToken(PalmAuthActivity2.this);
                            } else {
                                showError(errorCode, message);
                            }
                        }
                        Bundle map = new Bundle();
                        map.putString("appid", authRequest.getAuthParam().getAppid());
                        map.putString("version", "2.0.0.16");
                        map.putString("ti_s_result", "failure");
                        map.putInt("errcode", errorCode);
                        new AthenaCust("sdk_auth_result", 7710)
                                .trackCommon(map, null)
                                .submit();
                        return;
                    }
                    // The reply's state must equal the state the caller put in its auth param, and
                    // a mismatch fails with 40104. A missing state makes getString throw, and the
                    // outer catch turns that into 40104 as well.
                    String state = json.getString("state");
                    if (!TextUtils.equals(state, authParam.getState())) {
                        showError(40104, "state data error");
                        return;
                    }
                    // A reply without a code returns here with the request still open and the
                    // activity still showing.
                    if (!json.has("code")) {
                        return;
                    }
                    // isReqToken decides whether this activity exchanges the code for a token
                    // through requestToken or returns the code itself to the caller.
                    if (authParam.isReqToken()) {
                        requestToken(PalmAuthActivity2.this, json.getString("code"));
                    } else {
                        // user_info carries the nickname, username and avatar URL. linked_id is
                        // the decimal hashCode of xuanniaoId, linked_pkg is this app's package,
                        // and linked_bd is the brand id name. token_info holds auth_code and
                        // open_id, and optString gives "" when open_id is absent. An exception
                        // here is only logged, so the bundle can be partial and is still
                        // delivered.
                        Bundle bundle = new Bundle();
                        try {
                            AccountRes accountRes = AccountManager.Holder.INSTANCE.loadAccount(PalmAuthActivity2.this);
                            if (accountRes != null) {
                                JSONObject userInfo = new JSONObject();
                                userInfo.put("nickName", accountRes.nickname);
                                userInfo.put("userName", accountRes.username);
                                userInfo.put("avatarUrl", accountRes.avatarUrl);
                                bundle.putString("user_info", userInfo.toString());
                                bundle.putString("linked_id", String.valueOf(accountRes.xuanniaoId.hashCode()));
                                bundle.putString("linked_pkg", getPackageName());
                                bundle.putString("linked_bd", BrandUtils.getBrandIdName());
                            }
                            JSONObject tokenInfo = new JSONObject();
                            tokenInfo.put("auth_code", json.getString("code"));
                            tokenInfo.put("open_id", json.optString("open_id"));
                            bundle.putString("token_info", tokenInfo.toString());
                        } catch (Exception e) {
                            Log.d("com.palm.id.log", Log.getStackTraceString(e));
                        }
                        Bundle map = new Bundle();
                        map.putString("appid", authRequest.getAuthParam().getAppid());
                        map.putString("version", "2.0.0.16");
                        map.putString("ti_s_result", "success");
                        new AthenaCust("sdk_auth_result", 7710)
                                .trackCommon(map, null)
                                .submit();
                        // The result is set before finish, so the caller receives it as this
                        // screen closes.
                        authRequest.setResult(bundle);
                        finish();
                    }
                } catch (Exception e) {
                    Log.d("com.palm.id.log", Log.getStackTraceString(e));
                    showError(40104, e.getMessage());
                }
            }
        };
        // The confirm path is built into the account URL and then passed through GslbSdk.getDomain
        // before it is logged and used.
        String url = GslbSdk.getDomain(AccountUtils.buildAccountUrl("/oauth/authorize_confirm"), true);
        Log.d("com.palm.id.log", "url = " + url);
        Request.Builder requestBuilder = new Request.Builder().url(url);
        // Headers whose key or value is null or empty are skipped, for example Language when
        // resources are null.
        if (headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                    requestBuilder.addHeader(entry.getKey(), entry.getValue());
                }
            }
        }
        FormBody.Builder formBuilder = new FormBody.Builder();
        // Each value becomes form text through toString, so the approval flag posts as "true".
        if (mapParams.size() > 0) {
            for (Map.Entry<String, Object> entry : mapParams.entrySet()) {
                formBuilder.add(entry.getKey(), entry.getValue().toString());
            }
        }
        requestBuilder.post(formBuilder.build());
        // enqueue returns at once, and every outcome arrives later through the callback above.
        presenter.httpClient.newCall(requestBuilder.build()).enqueue(callback);
    }

    /**
     * Resubmits the same consent selection without the loading view. retried is already true here,
     * so a second 40055 ends in showError.
     */
    @Override
    public void onTokenRefreshed() {
        submitAuthRequest(consentRequest.toParams(), false);
    }

    /**
     * Sends the user to LoginActivity with the same extras as the not-signed-in path in onCreate,
     * then closes this screen.
     */
    @Override
    public void onLoginExpired() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("isFinish", true);
        intent.putExtra("source", authRequest.getAuthParam().getPkgName());
        intent.putExtra("auth_request", authRequest.getAuthRequestId());
        startActivity(intent);
        finish();
    }

    /**
     * Records the code and message on the request when there is one, then finishes. Besides the UI
     * thread, it is also called from the OkHttp callback and from requestToken.
     */
    @Override
    public void showError(int httpCode, String errorMsg) {
        if (authRequest != null) {
            authRequest.setException(httpCode, errorMsg);
        }
        finish();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the loading view that submitAuthRequest may have shown.
        hideLoading();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (authRequest != null) {
            // Saves the request id so onCreate finds the same request after recreation.
            outState.putString("auth_request", authRequest.getAuthRequestId());
        }
    }

    @Override
    public void onBackPressed() {
        // super handles the back press first, then the request is cancelled so the caller is told
        // the user backed out.
        super.onBackPressed();
        if (authRequest != null) {
            authRequest.onCancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in onCreate cancels the request and closes the screen, just like
        // the reject button.
        if (id == android.R.id.home) {
            if (authRequest != null) {
                authRequest.onCancel();
            }
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Drops the presenter's reference to this activity once it is destroyed.
            presenter.view = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The default portrait is used for all three Glide states: while loading, when the URL is
     * null, and when the load fails.
     */
    public final RequestOptions buildAvatarOptions() {
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.xn_portrait_default)
                .fallback(R.drawable.xn_portrait_default)
                .error(R.drawable.xn_portrait_default);
        return requestOptions;
    }

    /**
     * List adapter over the consent request's own ConsentScope list. Checkbox changes are written
     * straight into those objects rather than into a copy.
     */
    public static class ScopeAdapter extends BaseAdapter {

        public final LayoutInflater inflater;
        public final List<ConsentScope> scopes;

        public ScopeAdapter(Context context, List<ConsentScope> scopes) {
            this.inflater = LayoutInflater.from(context);
            this.scopes = scopes;
        }

        @Override
        public int getCount() {
            // A null list shows as empty instead of throwing.
            return scopes == null ? 0 : scopes.size();
        }

        @Override
        public Object getItem(int position) {
            return scopes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ScopeViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.xn_item_scope, parent, false);
                holder = new ScopeViewHolder();
                holder.title = convertView.findViewById(R.id.tvTitle);
                holder.checkBox = convertView.findViewById(R.id.cbChecked);
                convertView.setTag(holder);
            } else {
                holder = (ScopeViewHolder) convertView.getTag();
            }
            ConsentScope scope = scopes.get(position);
            holder.title.setText(scope.title);
            // Disabled scopes show checked and cannot be toggled, while the others show their
            // selected flag. The old listener is removed before setChecked, so a recycled row does
            // not write its previous scope's change into this one. A new listener bound to this
            // position's scope is then attached.
            holder.checkBox.setEnabled(!scope.disabled);
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(scope.disabled || scope.selected);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    scope.selected = isChecked;
                }
            });
            return convertView;
        }

        public static class ScopeViewHolder {
            public TextView title;
            public CheckBox checkBox;
        }
    }

    /**
     * Static helper that takes the activity explicitly. It repeats the connectivity check, adds
     * the code and grant_type authorization_code to the caller's auth params, and asks the
     * presenter to request the token with a PalmAuthActivity2Callback typed to AuthTokenRes.
     */
    public static void requestToken(PalmAuthActivity2 activity, String code) {
        // Network is usable when a Wi-Fi, cellular, VPN or ethernet transport is active
        boolean connected = false;
        ConnectivityManager connectivityManager =
                (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Network network = connectivityManager.getActiveNetwork();
                    if (network != null) {
                        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                        if (capabilities != null) {
                            connected = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                        }
                    }
                } else {
                    NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                    if (info != null) {
                        connected = info.isConnected();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Offline here is reported as 40103, the same as in submitAuthRequest.
        if (!connected) {
            activity.showError(40103, "network unavailable");
            return;
        }
        Map<String, Object> params = activity.authRequest.getAuthParam().toMap();
        params.put("code", code);
        params.put("grant_type", "authorization_code");
        try {
            activity.presenter.requestAuthToken(activity, params, new PalmAuthActivity2Callback(activity, activity, AuthTokenRes.class, code));
        } catch (Exception e) {
            activity.showError(40104, e.getMessage());
            Bundle map = new Bundle();
            map.putString("appid", activity.authRequest.getAuthParam().getAppid());
            map.putString("version", "2.0.0.16");
            map.putString("ti_s_result", "failure");
            map.putInt("errcode", 40104);
            new AthenaCust("sdk_auth_result", 7710)
                    .trackCommon(map, null)
                    .submit();
        }
    }
}
