/*
 * Shows and edits the signed-in user's profile: avatar, nickname, account ID, full name, gender,
 * birthday, region, address and signature. onCreate checks a login flag in shared preferences. It
 * then either starts LoginActivity for a result or calls initViews, which binds a
 * PersonInfoPresenter to this activity as its view, shows any cached account and requests account,
 * address and country data. The presenter reports back through showAccount, showAvatar,
 * showAddressList and the username callbacks, while RowClickListener opens a dialog or activity
 * for each row. Login, region and address results return through onActivityResult, which also
 * forwards results to PortraitHelper once it exists.
 */
package com.transsion.xuanniao.account.center.view;

import account.profile.dialogs.AccountIdDialog;
import account.profile.dialogs.DialogCallbackAdapter;
import account.profile.dialogs.AutographCancelListener;
import account.profile.dialogs.AutographConfirmListener;
import account.profile.dialogs.BirthdayCancelListener;
import account.profile.dialogs.BirthdayChangeListener;
import account.profile.dialogs.BirthdayConfirmListener;
import account.profile.dialogs.BirthdayDialog;
import account.profile.dialogs.BirthdayDismissListener;
import account.profile.dialogs.ClearInputListener;
import account.profile.dialogs.ClearTextListener;
import account.profile.dialogs.ConfirmNameListener;
import account.profile.dialogs.FocusOnShowListener;
import account.profile.dialogs.GenderDialog;
import account.profile.dialogs.InputDialogHolder;
import account.profile.dialogs.ModifyNameCancelListener;
import account.profile.dialogs.PhotoSavedCallback;
import account.profile.dialogs.PortraitHelper;
import account.profile.dialogs.SexualCancelListener;
import account.profile.dialogs.SexualConfirmListener;
import account.profile.dialogs.ShowKeyboardRunnable;
import account.profile.dialogs.TextInputDialogHelper;
import app.account.center.presenter.AccountInfoView;
import app.account.center.presenter.DataCallback;
import app.account.center.presenter.PersonInfoPresenter;
import app.account.ui.BitmapSaveTask;
import app.account.ui.BrandUtils;
import app.account.ui.SaveCallback;
import app.account.store.AccountManager;
import app.auth.request.MainThreadPoster;
import account.util.AccountUtils;
import app.account.widget.CancelClickListener;
import app.account.widget.ConfirmClickListener;
import app.account.widget.NicknameDialog;
import app.account.widget.NicknameDismissListener;
import app.account.widget.NicknameShowListener;
import app.account.widget.ThrottledClickListener;
import app.account.api.CountryRepository;
import app.account.sdk.core.bootstrap.ActionConstants;
import app.account.sdk.core.bootstrap.AppBootstrap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.transsion.widgetslib.dialog.OSDateTimePickerDialog;
import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.widgetslib.view.OverBoundNestedScrollView;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.widget.NickNameInput;
import com.transsion.xuanniao.account.comm.widget.RoundImageView;
import com.transsion.xuanniao.account.login.view.CountrySelectActivity;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.AddressesListRes;
import com.transsion.xuanniao.account.model.data.CountryData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import tech.palm.lib.athena.AthenaImpl;
import tech.palm.lib.user.UserInfoImpl;

/**
 * Serves as the AccountInfoView for its presenter; the presenter's view field points here from
 * initViews until onDestroy clears it.
 */
public class PersonInfoActivity extends BaseActivity implements AccountInfoView {

    public static int sharedFlag;

    /**
     * Holds the account-ID dialog made by the latest click on the username row; onUsernameChanged
     * and onUsernameChangeFailed work on this stored instance, and it stays null until that row
     * has been tapped.
     */
    public AccountIdDialog usernameDialog;

    /**
     * Created only in initViews, so it stays null while the login screen is up; onDestroy relies
     * on that null check to skip the exit report and the detach.
     */
    public PersonInfoPresenter presenter;

    /**
     * Keeps the avatar capture state (photoPath, photoUri, photoFile), which onSaveInstanceState
     * and onRestoreInstanceState carry across recreation, and receives activity and permission
     * results.
     */
    public PortraitHelper photoHelper;

    /**
     * Its text is saved through UserInfoImpl in onPause and read back in initViews, so whatever
     * showAddressList last rendered becomes the stored address label.
     */
    public TextView addressView;

    /**
     * Request code for the login screen started from onCreate; onActivityResult builds the views
     * on RESULT_OK for this code and closes the screen for any other result.
     */
    public int loginRequestCode = 1001;

    /**
     * Becomes true once showAccount has run and is kept across recreation under the key
     * isDataReady; when true, initViews skips the account request and relies on the cached
     * account.
     */
    public boolean dataReady = false;

    /**
     * Runs only after login is confirmed, from onCreate or from the login result. The presenter's
     * view is set before any request is made, and the cached account is stored in
     * presenter.account and state before showAccount reads them.
     */
    public final void initViews() {
        setContentView(R.layout.xn_activity_person_info);
        presenter = new PersonInfoPresenter();
        presenter.view = this;
        // A first start asks the presenter for the account; a recreated screen that had already
        // shown data skips this request.
        if (!dataReady) {
            presenter.requestAccount(null);
        }
        // A locally stored account, if any, is shown at once, so the screen fills before the
        // request above answers; showAccount also re-saves it and marks dataReady.
        AccountRes cachedAccount = AccountManager.Holder.INSTANCE.loadAccount(this);
        if (cachedAccount != null) {
            presenter.account = cachedAccount;
            presenter.state = cachedAccount.state;
            presenter.view.showAccount(cachedAccount);
        }
        // The address list answer reaches the screen through showAddressList.
        presenter.fetchAddressList();

        getActionBar().setTitle(getString(R.string.xn_person_info));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // The helper gets a PhotoSavedCallback bound to this activity; it must exist before any
        // row click, permission result or activity result touches photoHelper.
        photoHelper = new PortraitHelper(this, new PhotoSavedCallback(this));

        // One throttled listener serves all nine rows and picks its branch by the clicked view's
        // ID.
        RowClickListener listener = new RowClickListener();
        findViewById(R.id.portrait).setOnClickListener(listener);
        findViewById(R.id.nicknameL).setOnClickListener(listener);
        findViewById(R.id.usernameL).setOnClickListener(listener);
        findViewById(R.id.fullNameL).setOnClickListener(listener);
        findViewById(R.id.genderL).setOnClickListener(listener);
        findViewById(R.id.birthdayL).setOnClickListener(listener);
        findViewById(R.id.regionL).setOnClickListener(listener);
        findViewById(R.id.addressL).setOnClickListener(listener);
        findViewById(R.id.signatureL).setOnClickListener(listener);

        addressView = findViewById(R.id.address);
        // Until showAddressList runs, the address row shows the value saved by onPause, or the
        // not-filled-in text when none was saved.
        if (TextUtils.isEmpty(UserInfoImpl.getInstance().getAddress())) {
            addressView.setText(getString(R.string.xn_not_filled_in));
        } else {
            addressView.setText(UserInfoImpl.getInstance().getAddress());
        }
        OverBoundNestedScrollView overScrollLayout = findViewById(R.id.scrollView);
        overScrollLayout.setUpOverScroll();
        // Reports the screen as shown with a JSON summary built from presenter.account, which is
        // still null here when no cached account existed.
        AthenaImpl.getInstance(this).myInfoShow(AccountUtils.buildAccountStatusJson(presenter.account));
        // The country list is fetched with a DataCallback typed to CountryData; while
        // presenter.countryData is null, saveSelectedCountryCode and the region row look up codes
        // with a null country list.
        new CountryRepository().fetchCountryList(presenter.currentContext(),
                new DataCallback(presenter, presenter.currentContext(), CountryData.class));
    }

    /**
     * Maps null or empty input to the localized not-filled-in text and returns other values as
     * given; for example an empty signature shows that text, while a set signature is shown
     * unchanged.
     */
    public final String textOrDefault(String value) {
        return TextUtils.isEmpty(value) ? getString(R.string.xn_not_filled_in) : value;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Login state is read from the private AccountPrefs file, key is_logged_in, and counts as
        // logged out when the key is missing.
        SharedPreferences loginInfo = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        boolean isLoggedIn = loginInfo.getBoolean("is_logged_in", false);
        if (!isLoggedIn) {
            // The caller's source extra is passed on and isFinish is set; views are not built here
            // but in onActivityResult once login returns RESULT_OK.
            Intent loginIntent = new Intent(this, LoginActivity.class);
            loginIntent.putExtra("source", getIntent().getStringExtra("source"));
            loginIntent.putExtra("isFinish", true);
            startActivityForResult(loginIntent, loginRequestCode);
        } else {
            // dataReady is restored here because initViews runs inside onCreate, before
            // onRestoreInstanceState would be called, which is too late to skip the account
            // request.
            if (savedInstanceState != null) {
                dataReady = savedInstanceState.getBoolean("isDataReady", false);
            }
            initViews();
        }
    }

    @Override
    public void onDestroy() {
        // Reports leaving the screen with the account summary, then detaches this activity from
        // the presenter; when login never finished, presenter is null and both steps are skipped.
        super.onDestroy();
        if (presenter != null) {
            AthenaImpl.getInstance(getApplication()).exitMyInfo(AccountUtils.buildAccountStatusJson(presenter.account));
            presenter.view = null;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves dataReady and the photo helper's path, URI and file so a capture in progress can
        // resume after recreation. A null URI is stored as a null string, and the file path is
        // written only when a file is set.
        outState.putBoolean("isDataReady", dataReady);
        if (photoHelper != null) {
            outState.putString("currentPhotoPath", photoHelper.photoPath);
            outState.putString("imageUri", photoHelper.photoUri == null ? null : photoHelper.photoUri.toString());
            if (photoHelper.photoFile != null) {
                outState.putString("outFile", photoHelper.photoFile.getAbsolutePath());
            }
        }
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // photoHelper exists here only if initViews ran in onCreate, so after a logged-out start
        // nothing photo-related is restored.
        dataReady = savedInstanceState.getBoolean("isDataReady");
        if (photoHelper != null) {
            if (savedInstanceState.containsKey("currentPhotoPath")) {
                photoHelper.photoPath = savedInstanceState.getString("currentPhotoPath");
            }
            // A missing, null or empty stored URI leaves photoUri untouched instead of parsing an
            // empty value.
            if (savedInstanceState.containsKey("imageUri") && !TextUtils.isEmpty(savedInstanceState.getString("imageUri"))) {
                photoHelper.photoUri = Uri.parse(savedInstanceState.getString("imageUri"));
            }
            if (savedInstanceState.containsKey("outFile")) {
                // The saved absolute path is turned back into a File without checking that it
                // still exists.
                photoHelper.photoFile = new File(savedInstanceState.getString("outFile"));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow closes this screen; the call still falls through to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("com.palm.id.log", "requestCode:" + requestCode + "  resultCode:" + resultCode);
        // Login result: RESULT_OK builds the screen for the first time, while a cancelled or
        // failed login closes it.
        if (requestCode == loginRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                initViews();
            } else {
                finish();
            }
        } else if (requestCode == 1007) {
            // Region picker result, applied only for RESULT_OK with data: the extras key_name,
            // key_cc and key_name_en become state, countryCode and countryName in one profile
            // update, and the code is also saved through AthenaImpl right away.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String regionName = data.getStringExtra("key_name");
                String countryCode = data.getStringExtra("key_cc");
                String countryName = data.getStringExtra("key_name_en");
                HashMap<String, String> params = new HashMap<>();
                params.put("state", regionName);
                params.put("countryCode", countryCode);
                params.put("countryName", countryName);
                presenter.updateProfile(params, "state", true);
                AthenaImpl.getInstance(getApplicationContext()).saveSelectCountryCode(countryCode);
            }
        } else if (requestCode == 1008 && data != null) {
            try {
                if (presenter != null) {
                    presenter.addresses = (ArrayList) data.getSerializableExtra("addresses");
                    showAddressList(presenter.addresses);
                }
            } catch (Exception e) {
                Log.d("com.palm.id.log", Log.getStackTraceString(e));
            }
        }

        // Every request code, including those handled above, is also given to the photo helper,
        // which is left to match its own codes; before initViews the helper is null and this is
        // skipped.
        if (photoHelper != null) {
            photoHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stores the rendered address text, which may be the not-filled-in placeholder or a
        // formatted count rather than an actual address.
        if (addressView != null) {
            UserInfoImpl.getInstance().saveAddress(addressView.getText().toString());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission answers are handed straight to the photo helper, which reads the grant
        // results itself.
        photoHelper.handlePermissionResult(requestCode, grantResults);
    }

    /**
     * show account to view
     */
    @Override
    public void showAccount(AccountRes account) {
        // Marks the data as loaded and caches the account again on each call, including the call
        // from initViews with the account just read from the cache.
        dataReady = true;
        AccountManager.Holder.INSTANCE.saveAccount(this, account);
        // The region row uses this code first when it opens the country picker.
        presenter.countryCode = account.countryCode;
        RoundImageView portrait = findViewById(R.id.portrait);
        // With external picture storage available, a local copy under Pictures/OriPicture/avatar
        // is tried before any network load; otherwise Glide loads avatarUrl directly.
        if (BrandUtils.hasExternalPictures(this)) {
            Bitmap bitmap = null;
            if (!TextUtils.isEmpty(account.avatarUrl) && BrandUtils.hasExternalPictures(this)) {
                // substring keeps the leading slash: for a URL ending in /img/a.png, fileName is
                // /a.png and the joined path ends in avatar//a.png, the same name the save branch
                // below writes.
                String fileName = account.avatarUrl.substring(account.avatarUrl.lastIndexOf("/"));
                String filePath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/OriPicture/avatar" + "/" + fileName;
                // 根据文件路径加载图片
                try {
                    // decodeFile returns null when the file is missing or cannot be decoded, which
                    // sends control to the download branch.
                    bitmap = BitmapFactory.decodeFile(filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // No usable local copy, so the image is fetched and saved on a background thread and
            // then displayed by the callback.
            if (bitmap == null) {
                // Loads the saved file, or the avatar URL when no file path is given
                SaveCallback callback = new SaveCallback() {
                    // A null savePath makes Glide load the original URL instead; in both cases the
                    // default portrait is used for a null source or a failed load.
                    @Override
                    public void onSaved(String savePath) {
                        RequestManager requestManager = Glide.with(getApplicationContext());
                        RequestBuilder<Drawable> requestBuilder;
                        if (savePath == null) {
                            requestBuilder = requestManager.load(account.avatarUrl);
                        } else {
                            requestBuilder = requestManager.load(savePath);
                        }
                        requestBuilder.apply(new RequestOptions().fallback(R.drawable.xn_portrait_default).error(R.drawable.xn_portrait_default))
                                .into(portrait);
                    }
                };

                String url = account.avatarUrl;
                // Only a non-empty URL containing a slash gets a local copy; otherwise the
                // callback runs right away with null and Glide loads avatarUrl itself.
                if (!TextUtils.isEmpty(url) && url.lastIndexOf("/") != -1 && BrandUtils.hasExternalPictures(this)) {
                    String fileName = url.substring(url.lastIndexOf("/"));
                    // Create new directory if not exists
                    File directory = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/OriPicture/avatar");
                    if (!directory.exists()) {
                        // mkdirs also creates missing parent folders such as OriPicture.
                        directory.mkdirs();
                    }
                    // 图片地址path
                    String filePath = directory.getPath() + "/" + fileName;
                    // A new thread is started on each call, passing no bitmap and the URL as the
                    // source, together with the target path and the display callback.
                    Thread saveThread = new Thread(new BitmapSaveTask(null, url, filePath, callback));
                    saveThread.start();
                } else {
                    callback.onSaved(null);
                }
            } else {
                // The decoded local copy is shown directly and no network load happens.
                portrait.setImageBitmap(bitmap);
            }
        } else {
            Glide.with(getApplicationContext()).load(account.avatarUrl).
                    apply(new RequestOptions().fallback(R.drawable.xn_portrait_default).error(R.drawable.xn_portrait_default)).
                    into(portrait);
        }


        TextView nickName = findViewById(R.id.nickName);
        // Falls back to the username when the nickname is empty.
        nickName.setText(TextUtils.isEmpty(account.nickname) ? account.username : account.nickname);

        ((TextView) findViewById(R.id.username)).setText(textOrDefault(account.username));

        ((TextView) findViewById(R.id.fullName)).setText(textOrDefault(account.fullName));

        TextView genderTextView = findViewById(R.id.gender);
        // Gender codes from the presenter: 1 shows man, 2 shows female, and any other value shows
        // secrecy; the gender dialog maps codes to choices the same way.
        if (presenter.getGender() == 1) {
            genderTextView.setText(getString(R.string.xn_man));
        } else if (presenter.getGender() == 2) {
            genderTextView.setText(getString(R.string.xn_female));
        } else {
            genderTextView.setText(getString(R.string.xn_secrecy));
        }

        ((TextView) findViewById(R.id.birthday)).setText(textOrDefault(account.birthday));

        ((TextView) findViewById(R.id.region)).setText(textOrDefault(account.state));

        ((TextView) findViewById(R.id.signature)).setText(textOrDefault(account.signature));
        // A null account counts as modifiable. Only an account whose remaining username changes
        // are zero or fewer dims the label to 40% and hides the arrow; nothing here undoes that,
        // so it stays dimmed for this activity instance.
        boolean canModifyUserId = presenter.account == null || presenter.account.usernameModifyRemainTimes > 0;
        if (!canModifyUserId) {
            View usernameLabel = findViewById(R.id.usernameLabel);
            usernameLabel.setAlpha(0.4f);
            View usernameArrow = findViewById(R.id.usernameArrow);
            usernameArrow.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the cropped avatar and stores it as Base64 on the cached account.
     */
    @Override
    public void showAvatar(String path) {
        // Starts empty, so when external pictures are unavailable an empty string is cached as the
        // avatar; it becomes null once a bitmap is decoded and stays null if compression throws.
        String base64Str = "";
        if (BrandUtils.hasExternalPictures(this)) {

            // The displayed bitmap is read from the helper's photo file, not from path; path only
            // names the saved copy.
            String bitPath = photoHelper.photoFile.getPath();
            Bitmap bitmap = null;
            // 根据文件路径加载图片
            try {
                bitmap = BitmapFactory.decodeFile(bitPath);
            } catch (Exception e) {
                e.printStackTrace();
            }

            RoundImageView portrait = findViewById(R.id.portrait);
            if (bitmap != null) {
                portrait.setImageBitmap(bitmap);
                base64Str = null;
                ByteArrayOutputStream byteArrayOutputStream = null;
                try {
                    byteArrayOutputStream = new ByteArrayOutputStream();
                    // Encodes the whole bitmap as quality-100 JPEG; Base64.DEFAULT wraps the
                    // output into lines, so the stored string contains newlines.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                    byteArrayOutputStream.flush();
                    byteArrayOutputStream.close();
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    base64Str = Base64.encodeToString(byteArray, Base64.DEFAULT);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The finally block runs after the try block has already flushed and closed
                    // the stream; for a ByteArrayOutputStream, closing has no effect.
                    if (byteArrayOutputStream != null) {
                        try {
                            byteArrayOutputStream.flush();
                            byteArrayOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Deletes the temporary crop file once saving is done
            SaveCallback callback = new SaveCallback() {
                @Override
                public void onSaved(String savePath) {
                    deletePhotoFile();
                }
            };

            // The saved copy takes the last segment of path, slash included, as in showAccount; an
            // empty path or one without a slash skips saving and deletes the photo file at once.
            if (!TextUtils.isEmpty(path) && path.lastIndexOf("/") != -1 && BrandUtils.hasExternalPictures(this)) {
                String fileName = path.substring(path.lastIndexOf("/"));

                // Create a new directory if it does not exist.
                File directory = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/OriPicture/avatar");
                if (!directory.exists()) {
                    directory.mkdirs();
                }

                // Specify the file path where you want to save the bitmap.
                String filePath = directory.getPath() + "/" + fileName;

                // The task receives the decoded bitmap, which is null when decoding failed, along
                // with path and the target file path.
                Thread thread = new Thread(new BitmapSaveTask(bitmap, path, filePath, callback));
                thread.start();
            } else {
                deletePhotoFile();
            }
        }

        // The Base64 value, empty, null or encoded, is written to the account and the account is
        // cached again.
        if (presenter.account != null) {
            presenter.account.base64Avatar = base64Str;
            AccountManager.Holder.INSTANCE.saveAccount(this, presenter.account);
        }

        // Sends the action from ActionConstants with no extras; onUsernameChanged sends the same
        // broadcast.
        AppBootstrap.sendBroadcast(this, ActionConstants.getAction(), null);
    }

    /**
     * show address list to view
     */
    @Override
    @SuppressLint("StringFormatInvalid")
    public void showAddressList(ArrayList<AddressesListRes.Address> addresses) {
        // The first address flagged as default is used. Without one, the row shows xn_address_num
        // formatted with the count, for example 3 for three addresses; a labeled default shows the
        // default text, a colon and the label, and an unlabeled default shows the default-set
        // text.
        if (addresses != null && addresses.size() > 0) {
            AddressesListRes.Address defaultAddress = null;
            for (int i = 0; i < addresses.size(); i++) {
                if (addresses.get(i).defaultFlag) {
                    defaultAddress = addresses.get(i);
                    break;
                }
            }
            // This is the same view that initViews stored in addressView.
            TextView tv = findViewById(R.id.address);

            if (defaultAddress == null) {
                String countText = getFormattedString(R.string.xn_address_num, addresses.size());
                tv.setText(countText);
            } else {
                if (TextUtils.isEmpty(defaultAddress.label)) {
                    tv.setText(getString(R.string.xn_address_default_set));
                } else {
                    tv.setText(getString(R.string.xn_address_default) + ":" + defaultAddress.label);
                }
            }
        } else {
            // A null or empty list resets the row to the not-filled-in text.
            addressView.setText(getString(R.string.xn_not_filled_in));
        }
    }

    @Override
    public File getAvatarFile() {
        // Returns the helper's current photo file, the same file showAvatar decodes and
        // deletePhotoFile removes.
        return photoHelper.photoFile;
    }

    @Override
    public void deletePhotoFile() {
        // Deletes the photo file only when it is a regular file; any exception is logged, and
        // photoFile keeps pointing at the deleted path.
        if (photoHelper != null) {
            try {
                if (photoHelper.photoFile != null && photoHelper.photoFile.isFile()) {
                    photoHelper.photoFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUsernameChanged() {
        // After a successful change, the stored account-ID dialog is closed if it is still
        // showing, and the change broadcast is sent.
        AccountIdDialog idDialog = usernameDialog;
        PromptDialog promptDialog = idDialog.dialog;
        if (promptDialog != null && promptDialog.isShowing()) {
            idDialog.dialog.dismiss();
        }
        AppBootstrap.sendBroadcast(this, ActionConstants.getAction(), null);
    }

    @Override
    public void onUsernameChangeFailed() {
        // Reopens the stored dialog with the presenter's current ID, then clears its error,
        // disables confirm and records the shown input as originalId.
        usernameDialog.show(this, presenter.getAccountId());
        AccountIdDialog idDialog = usernameDialog;
        if (idDialog != null) {
            idDialog.formatView.setError(0);
            idDialog.confirmButton.setEnabled(false);
            idDialog.originalId = idDialog.input.getText();
        }
    }

    @Override
    public void saveSelectedCountryCode() {
        // Looks up a country code from the presenter's state name and the loaded country list,
        // which is null until country data exists, and saves it through AthenaImpl; the region row
        // uses the same lookup when no countryCode is set.
        AthenaImpl athena = AthenaImpl.getInstance(getApplicationContext());
        PersonInfoPresenter currentPresenter = presenter;
        String state = currentPresenter.state;
        ArrayList countries;
        if (currentPresenter.countryData != null) {
            countries = currentPresenter.countryData.countries;
        } else {
            countries = null;
        }
        athena.saveSelectCountryCode(CountryData.getCode(this, state, countries));
    }

    @Override
    public Context getContext() {
        // Returns this activity, which is also what the dialogs below receive as their context.
        return this;
    }

    /**
     * Handles clicks on the profile rows.
     */
    public class RowClickListener extends ThrottledClickListener {

        /**
         * Captures the enclosing activity at construction so every branch reaches its presenter,
         * helper and dialogs through one reference.
         */
        public final PersonInfoActivity activity;

        public RowClickListener() {
            this.activity = PersonInfoActivity.this;
        }

        @Override
        public void onThrottledClick(View v) {
            if (v.getId() == R.id.portrait) {
                AthenaImpl.getInstance(activity).myPhotoCl();
                // The avatar chooser opens only when checkPermissions returns true.
                if (activity.photoHelper.checkPermissions()) {
                    activity.photoHelper.showAvatarChooser();
                }
            } else if (v.getId() == R.id.nicknameL) {
                AthenaImpl.getInstance(activity).myNicknameCl();
                // A new dialog object and callback are built on each click, and nothing from
                // earlier clicks is reused.
                NicknameDialog nicknameDialog = new NicknameDialog();
                nicknameDialog.callback = new NicknameDialog.NicknameCallback() {};
                // The dialog's listeners get a weak reference to the activity, and the dialog is
                // built only while that reference still resolves.
                WeakReference<Context> reference = new WeakReference<>(activity);
                String nickname = null != activity.presenter.account ? activity.presenter.account.nickname : "";
                // The positive button gets a null listener in the builder and is given
                // ConfirmClickListener after show, so that listener handles confirm.
                if (nicknameDialog.promptDialog == null && reference.get() != null) {
                    (nicknameDialog.promptDialog = new PromptDialog.Builder(reference.get(), R.style.dialog_soft_input)
                            .setView(R.layout.xn_modify_nickname)
                            .setTitle(reference.get().getString(R.string.xn_modify_nickname))
                            .setPositiveButton(reference.get().getString(R.string.xn_confirm), null)
                            .setNegativeButton(reference.get().getString(R.string.xn_cancel),
                                    new CancelClickListener(nicknameDialog, reference)).create()).show();
                    nicknameDialog.promptDialog.setOnShowListener(new NicknameShowListener(nicknameDialog, reference));
                    (nicknameDialog.confirmButton = nicknameDialog.promptDialog.getButton(DialogInterface.BUTTON_POSITIVE))
                            .setOnClickListener(new ConfirmClickListener(nicknameDialog, reference));
                    NickNameInput input = nicknameDialog.promptDialog.findViewById(R.id.nickNameInput);
                    nicknameDialog.input = input;
                    NicknameDialog.NicknameTextWatcher watcher = nicknameDialog.new NicknameTextWatcher();
                    input.edit.addTextChangedListener(watcher);
                    nicknameDialog.promptDialog.setOnDismissListener(new NicknameDismissListener(nicknameDialog));
                } else if (!nicknameDialog.promptDialog.isShowing()) {
                    nicknameDialog.promptDialog.show();
                }
                // Prefills the current nickname; confirm is enabled only when the input is
                // non-empty, so a user without a nickname starts with confirm disabled.
                if (!TextUtils.isEmpty(nickname)) {
                    nicknameDialog.input.setText(nickname);
                }
                Button confirmButton = nicknameDialog.confirmButton;
                confirmButton.setEnabled(nicknameDialog.input.getText().length() > 0);
                // Makes the edit field focusable and focuses it so typing can start at once.
                nicknameDialog.input.getEdit().setFocusable(true);
                nicknameDialog.input.getEdit().setFocusableInTouchMode(true);
                nicknameDialog.input.getEdit().requestFocus();
            } else if (v.getId() == R.id.usernameL) {
                AthenaImpl.getInstance(activity).myAccountIdCl();
                PersonInfoPresenter currentPresenter = activity.presenter;
                // Same modify rule as showAccount: a null account or one with remaining changes
                // may edit, and a blocked edit only shows a toast.
                boolean canModifyUserId = currentPresenter.account == null || currentPresenter.account.usernameModifyRemainTimes > 0;
                if (!canModifyUserId) {
                    AthenaImpl.getInstance(activity).canNotModifyIdShow();
                    activity.showToast(activity.getString(R.string.xn_cannot_modify));
                } else {
                    // A new AccountIdDialog replaces the stored one, and its listener is set to a
                    // DialogCallbackAdapter for this activity after show.
                    activity.usernameDialog = new AccountIdDialog();
                    activity.usernameDialog.show(activity, currentPresenter.getAccountId());
                    activity.usernameDialog.listener = new DialogCallbackAdapter(activity);
                }
            } else if (v.getId() == R.id.fullNameL) {
                AthenaImpl.getInstance(activity).myNameCl();
                // Full-name dialog built like the nickname dialog, with a clear icon, a counter
                // and an underline bound to helper listeners after show.
                TextInputDialogHelper fnameInputDialog = new TextInputDialogHelper();
                Context context = activity;
                String fullName = null != activity.presenter.account ? activity.presenter.account.fullName : "";
                if (fnameInputDialog.promptDialog == null) {
                    fnameInputDialog.context = context;
                    (fnameInputDialog.promptDialog = new PromptDialog.Builder(context, R.style.dialog_soft_input)
                            .setView(R.layout.xn_edit_full_name_view)
                            .setTitle(context.getString(R.string.xn_modify_full_name))
                            .setPositiveButton(context.getString(R.string.xn_confirm), null)
                            .setNegativeButton(context.getString(R.string.xn_cancel),
                                    new ModifyNameCancelListener(fnameInputDialog, context)).create())
                            .setOnShowListener(new FocusOnShowListener(fnameInputDialog, context));
                    fnameInputDialog.promptDialog.show();
                    fnameInputDialog.confirmButton = fnameInputDialog.promptDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    fnameInputDialog.inputField = fnameInputDialog.promptDialog.findViewById(R.id.fullNameEdit);
                    (fnameInputDialog.clearIcon = fnameInputDialog.promptDialog.findViewById(R.id.xn_delete_all))
                            .setOnClickListener(new ClearTextListener(fnameInputDialog));
                    fnameInputDialog.counterText = fnameInputDialog.promptDialog.findViewById(R.id.num);
                    fnameInputDialog.underline = fnameInputDialog.promptDialog.findViewById(R.id.line);
                    fnameInputDialog.confirmButton.setOnClickListener(new ConfirmNameListener(fnameInputDialog, context));
                    fnameInputDialog.inputField.addTextChangedListener(fnameInputDialog.new TextCounterWatcher());
                    fnameInputDialog.inputField.setOnFocusChangeListener(fnameInputDialog.new FocusColorListener());
                } else if (!fnameInputDialog.promptDialog.isShowing()) {
                    fnameInputDialog.promptDialog.show();
                }
                // A stored name is filled in, the cursor moved to its end and the counter set, for
                // example Alex gives 4 / 50; an empty name leaves the counter untouched here.
                if (!TextUtils.isEmpty(fullName)) {
                    fnameInputDialog.inputField.setText(fullName);
                    Editable text = fnameInputDialog.inputField.getText();
                    fnameInputDialog.inputField.setSelection(text.length());
                    fnameInputDialog.counterText.setText(fnameInputDialog.inputField.getText().toString().length() + " / 50");
                }
                // The callback is set after the dialog is already showing.
                fnameInputDialog.callback = new TextInputDialogHelper.InputCallback() {};
            } else if (v.getId() == R.id.genderL) {
                AthenaImpl.getInstance(activity).myGenderCl();
                GenderDialog genderDialog = new GenderDialog();
                genderDialog.callback = new GenderDialog.Callback() {};
                Context context = activity;
                int gender = activity.presenter.getGender();
                genderDialog.context = context;
                genderDialog.gender = gender;
                // Position in the choice list: man, female, otherwise secrecy
                int checkedItem = gender - 1;
                if (checkedItem != 0 && checkedItem != 1) {
                    checkedItem = 2;
                }
                String[] items = new String[3];
                items[0] = context.getString(R.string.xn_man);
                items[1] = genderDialog.context.getString(R.string.xn_female);
                items[2] = genderDialog.context.getString(R.string.xn_secrecy);
                if (genderDialog.dialog == null) {
                    // The single-choice dialog is shown straight from the builder, and
                    // SexualConfirmListener gets the gender code in effect when the dialog opened.
                    genderDialog.dialog = new PromptDialog.Builder(genderDialog.context, R.style.dialog_soft_input)
                            .setTitle(genderDialog.context.getString(R.string.xn_select_gender))
                            .setSingleChoiceItems(items, checkedItem, new SexualConfirmListener(genderDialog, gender))
                            .setNegativeButton(genderDialog.context.getString(R.string.xn_cancel),
                                    new SexualCancelListener(genderDialog)).show();
                } else if (!genderDialog.dialog.isShowing()) {
                    genderDialog.dialog.show();
                }
            } else if (v.getId() == R.id.birthdayL) {
                AthenaImpl.getInstance(getApplicationContext()).myBirthdayCl();
                BirthdayDialog birthdayPickerDialog = new BirthdayDialog();
                birthdayPickerDialog.callback = new BirthdayDialog.Callback() {};
                WeakReference<Context> reference = new WeakReference<>(activity);
                String birthday = null != activity.presenter.account ? activity.presenter.account.birthday : null;
                // The picker defaults to today, with month moved from Calendar's zero-based value
                // to 1-based.
                int year = AccountUtils.currentYear();
                int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
                int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                String[] parts;
                // A stored birthday that splits on hyphens into at least three parts overrides
                // today; for example 1990-05-01 gives year 1990, month 5, day 1, and birthday is
                // kept on the dialog.
                if (!TextUtils.isEmpty(birthday) && (parts = birthday.split("-")).length >= 3) {
                    birthdayPickerDialog.birthday = birthday;
                    year = Integer.parseInt(parts[0]);
                    month = Integer.parseInt(parts[1]);
                    day = Integer.parseInt(parts[2]);
                }
                birthdayPickerDialog.setDate(year, month, day);
                // The date picker takes a zero-based month, hence month - 1. Selectable years run
                // from the current year minus 99 through the current year, 100 years in all.
                if (reference.get() != null) {
                    (birthdayPickerDialog.dialog = new OSDateTimePickerDialog(reference.get(), year, month - 1, day)
                            .setTitle(reference.get().getString(R.string.xn_birthday))
                            .setPositiveButton(reference.get().getString(R.string.xn_confirm),
                                    new BirthdayConfirmListener(birthdayPickerDialog, reference))
                            .setNegativeButton(reference.get().getString(R.string.xn_cancel),
                                    new BirthdayCancelListener(birthdayPickerDialog, reference))
                            .setOnChangeListener(new BirthdayChangeListener(birthdayPickerDialog)))
                            .setYearDuration(AccountUtils.currentYear() - 99, AccountUtils.currentYear());
                    // Values are formatted as yyyy-MM-dd, the same hyphenated layout parsed above,
                    // and the dismiss listener is attached after the dialog is shown.
                    birthdayPickerDialog.dialog.setFormat("yyyy-MM-dd");
                    birthdayPickerDialog.dialog.create().show();
                    birthdayPickerDialog.dialog.setOnDismissListener(new BirthdayDismissListener(birthdayPickerDialog));
                }
            } else if (v.getId() == R.id.signatureL) {
                AthenaImpl.getInstance(activity).myAutographCl();
                // Signature dialog built like the full-name dialog, with the input bound to its
                // watcher, focus listener, clear button and confirm listener after show.
                InputDialogHolder signatureDialog = new InputDialogHolder();
                signatureDialog.listener = new InputDialogHolder.Listener() {};
                PersonInfoActivity host = activity;
                String signature = null != host.presenter.account ? host.presenter.account.signature : "";
                if (signatureDialog.dialog == null) {
                    signatureDialog.activity = host;
                    (signatureDialog.dialog = new PromptDialog.Builder(host, R.style.dialog_soft_input)
                            .setView(R.layout.xn_edit_signature_view)
                            .setTitle(host.getString(R.string.xn_signature))
                            .setPositiveButton(host.getString(R.string.xn_confirm), null)
                            .setNegativeButton(host.getString(R.string.xn_cancel),
                                    new AutographCancelListener(signatureDialog, host)).create())
                            .show();
                    MainThreadPoster poster = MainThreadPoster.Holder.instance;
                    ShowKeyboardRunnable showKeyboard = new ShowKeyboardRunnable(signatureDialog, host);
                    // The keyboard request is posted to the main-thread handler with a 200 ms
                    // delay rather than run at once.
                    poster.handler.postDelayed(showKeyboard, 200L);
                    signatureDialog.confirmButton = signatureDialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    signatureDialog.input = signatureDialog.dialog.findViewById(R.id.signatureEdit);
                    (signatureDialog.clearButton = signatureDialog.dialog.findViewById(R.id.xn_delete_all))
                            .setOnClickListener(new ClearInputListener(signatureDialog));
                    signatureDialog.countView = signatureDialog.dialog.findViewById(R.id.num);
                    signatureDialog.underline = signatureDialog.dialog.findViewById(R.id.line);
                    signatureDialog.confirmButton.setOnClickListener(new AutographConfirmListener(signatureDialog, host));
                    signatureDialog.input.addTextChangedListener(signatureDialog.new InputWatcher());
                    signatureDialog.input.setOnFocusChangeListener(signatureDialog.new UnderlineFocusListener());
                } else if (!signatureDialog.dialog.isShowing()) {
                    signatureDialog.dialog.show();
                }
                // A stored signature fills the input and counter, for example a 12-character text
                // gives 12 / 50; an empty signature sets the counter to 0 / 50.
                if (!TextUtils.isEmpty(signature)) {
                    signatureDialog.input.setText(signature);
                    Editable text = signatureDialog.input.getText();
                    signatureDialog.input.setSelection(text.length());
                    signatureDialog.countView.setText(signatureDialog.input.getText().toString().length() + " / 50");
                } else {
                    signatureDialog.countView.setText("0 / 50");
                }
            } else if (v.getId() == R.id.regionL) {
                AthenaImpl.getInstance(activity).myAddressCl();
                Intent i = new Intent(activity, CountrySelectActivity.class);

                // Sends the presenter's country code when set, otherwise a code looked up from the
                // state name and the loaded country list, plus the account's country name or an
                // empty string.
                String currentRegionCode = activity.presenter.countryCode;
                if (TextUtils.isEmpty(currentRegionCode)) {
                    PersonInfoPresenter currentPresenter = activity.presenter;
                    String state = currentPresenter.state;
                    ArrayList countries;
                    if (currentPresenter.countryData != null) {
                        countries = currentPresenter.countryData.countries;
                    } else {
                        countries = null;
                    }
                    currentRegionCode = CountryData.getCode(activity, state, countries);
                }

                i.putExtra("countryCode", currentRegionCode);
                i.putExtra("countryName", null != activity.presenter.account ? activity.presenter.account.countryName : "");
                i.putExtra("notShowCode", true);
                // The picker's answer returns under request code 1007 and becomes a profile update
                // in onActivityResult.
                activity.startActivityForResult(i, 1007);
            } else if (v.getId() == R.id.addressL) {
                AthenaImpl.getInstance(activity).deAddressCl();
                // Hands the presenter's current address list to MyAddressActivity; the edited list
                // comes back under 1008 and replaces presenter.addresses.
                Intent i = new Intent(activity, MyAddressActivity.class);
                i.putExtra("addresses", activity.presenter.addresses);
                activity.startActivityForResult(i, 1008);
            }
        }
    }
}
