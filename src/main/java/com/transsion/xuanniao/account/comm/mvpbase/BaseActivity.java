/*
 * Prepares each screen before its content is built: it picks a theme and allowed orientation from
 * resource flags, then initializes shared helpers and app configuration. For one specific host
 * package it also makes the locale and layout direction follow the system locale, both when the
 * base context is attached and after creation. It keeps one loading dialog in loadingDialog,
 * replacing it on each showLoading and dismissing it on destroy. Touch handling drops keyboard
 * focus when the user lifts outside a focused EditText or drags more than 50 pixels.
 */
package com.transsion.xuanniao.account.comm.mvpbase;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.window.embedding.SplitController;

import com.transsion.core.CoreUtil;
import com.transsion.core.utils.ScreenUtil;
import com.transsion.widgetslib.dialog.OSLoadingBottomDialog;
import com.transsion.widgetslib.util.Utils;
import com.transsion.xuanniao.account.R;

import java.lang.ref.WeakReference;
import java.util.IllegalFormatConversionException;
import java.util.Locale;
import java.util.UnknownFormatConversionException;

public class BaseActivity extends Activity {
    /**
     * Currently tracked loading dialog, or null; showLoading dismisses any visible one before
     * creating the next, and onDestroy dismisses it and sets it to null.
     */
    public Dialog loadingDialog;
    public float downX;
    public float downY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the theme and requested orientation are in place before
        // the window and its content are created.
        applyOrientation();
        super.onCreate(savedInstanceState);
        CoreUtil.init(this);
        app.account.session.AppConfig.INSTANCE.load(this);
        // Only above API M (LocaleList exists from N) and only inside the one host package is the
        // layout direction forced from the system locale; everywhere else the window keeps the
        // app's own direction.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if ("com.transsion.aivoiceassistant".equals(getPackageName())) {
                android.os.LocaleList appList = Resources
                        .getSystem()
                        .getConfiguration()
                        .getLocales();
                Locale sysLocale = appList.get(0);
                Window window = this.getWindow();
                Log.d("com.palm.id.log", "sysLocale = " + sysLocale + ", window = " + window);
                if (sysLocale != null && window != null) {
                    // For example, a right-to-left system locale gives LAYOUT_DIRECTION_RTL, so
                    // the decor view mirrors even if the app's resources resolved left-to-right.
                    int layoutDirection = TextUtils.getLayoutDirectionFromLocale(sysLocale);
                    Log.d("com.palm.id.log", "layoutDirection = " + layoutDirection);
                    window.getDecorView().setLayoutDirection(layoutDirection);
                }
            }
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Same host-package check as onCreate, but this runs earlier, so resources looked up later
        // resolve against the system locale.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if ("com.transsion.aivoiceassistant".equals(newBase.getPackageName())) {
                android.os.LocaleList appList = Resources
                        .getSystem()
                        .getConfiguration()
                        .getLocales();
                Locale sysLocale = appList.get(0);
                Locale defLocale = Locale.getDefault();
                Log.d("com.palm.id.log", "sysLocale = " + sysLocale + ", defLocale = " + defLocale);
                if (sysLocale != null && sysLocale != defLocale) {
                    Locale.setDefault(sysLocale);
                    final Configuration overrideConfiguration = newBase.getResources().getConfiguration();
                    overrideConfiguration.setLocale(sysLocale);
                    final Context newContext = newBase.createConfigurationContext(overrideConfiguration);
                    // The wrapper overwrites whatever configuration is later passed to
                    // applyOverrideConfiguration with the locale-adjusted one, so a later override
                    // cannot bring back the host's locale.
                    super.attachBaseContext(new ContextThemeWrapper(newContext, R.style.Theme_AppCompat_Empty) {
                        @Override
                        public void applyOverrideConfiguration(Configuration configuration) {
                            configuration.setTo(overrideConfiguration);
                            super.applyOverrideConfiguration(configuration);
                        }
                    });
                } else {
                    super.attachBaseContext(newBase);
                }
            } else {
                super.attachBaseContext(newBase);
            }
        } else {
            super.attachBaseContext(newBase);
        }
    }

    /**
     * Any exception here is logged and swallowed, so a missing resource leaves the activity with
     * its default theme or orientation rather than failing onCreate.
     */
    public void applyOrientation() {
        try {
            Resources resources = getResources();

            boolean isDynamicTheme = resources.getBoolean(R.bool.sdk_theme_is_dynamic);
            if (isDynamicTheme) {
                Utils.setAppTheme(this,R.style.XNAppTheme, R.style.XNAppTheme_xos,R.style.XNAppTheme);
            }

            // If the resource is not a number, mode stays 0, which selects portrait.
            int mode = 0;
            try {
                mode = Integer.parseInt(resources.getString(R.string.sdk_orientation_support_mode));
            } catch (Exception e) {
                e.printStackTrace();
            }

            switch (mode) {
                case 0:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;

                // Mode 1 allows rotation only when activity embedding is supported and the shorter
                // screen side is at least 600 dp. Pixels become dp by dividing by densityDpi/160:
                // 1200 px at 320 dpi gives 600 dp and allows rotation, while 1080 px at 480 dpi
                // gives 360 dp and stays portrait.
                case 1:
                    DisplayMetrics dm = new DisplayMetrics();
                    WindowManager wm  = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    wm.getDefaultDisplay().getRealMetrics(dm);

                    int densityDpi = dm.densityDpi;
                    int screenWidth = dm.widthPixels < dm.heightPixels ? dm.widthPixels : dm.heightPixels;
                    float dWidth = screenWidth / (densityDpi / 160f);

                    boolean isSupport = SplitController.getInstance().isSplitSupported() && dWidth >= 600;
                    if (isSupport) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    break;

                // Mode 2 leaves orientation to the system; any other value falls through to
                // portrait.
                case 2:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    break;

                default:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
            }

            // Clears only the light navigation bar flag and keeps every other system UI flag as it
            // was.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int mask = View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                int systemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
                systemUiVisibility &= ~mask;
                getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
            }
        }catch (Exception e){
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
        }

    }

    public void showToast(String message) {
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Nothing is shown once the activity is finishing. Otherwise a visible previous dialog is
     * dismissed first, and any failure while building or showing the new one is only logged.
     */
    public void showLoading(String message) {
        if (!isFinishing()) {
            if(loadingDialog!=null && loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
            try {
                WeakReference<Activity> weakReference =new WeakReference<>(this);
                if (weakReference.get() != null) {
                    OSLoadingBottomDialog builder = new OSLoadingBottomDialog(weakReference.get());
                    builder.setMessage(message);
                    loadingDialog = builder.create();
                    loadingDialog.show();
                }
            } catch (Exception e) {
                Log.d("com.palm.id.log", Log.getStackTraceString(e));
            }
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On finger lift, the keyboard is hidden and focus cleared only if a focused EditText
        // exists and the lift point is outside it. isTouchOutside returns false for null or
        // non-EditText views, so other focused views are left alone.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            View view = getCurrentFocus();
            if (isTouchOutside(view, ev) && view != null) {
                IBinder token = view.getWindowToken();
                if (token != null) {
                    InputMethodManager manager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                view.clearFocus();
            }
        }else if(ev.getAction() == MotionEvent.ACTION_DOWN){
            float curX =  ev.getRawX();
            float curY= ev.getRawY();
            downX = curX;
            downY = curY;
        }else if(ev.getAction() == MotionEvent.ACTION_MOVE){
            float curX =  ev.getRawX();
            float curY= ev.getRawY();
            // A drag of more than 50 pixels on either axis hides the keyboard for any focused
            // view, not just an EditText. For example, a down at (100, 400) and a move to (100,
            // 460) triggers it.
            if(Math.abs(curX - downX) > 50 || Math.abs(curY - downY) > 50){
                View view = getCurrentFocus();
                if (view != null) {
                    IBinder token = view.getWindowToken();
                    if (token != null) {
                        InputMethodManager manager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                        manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    view.clearFocus();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Strict inequalities mean a touch exactly on an edge counts as outside. Any view that is not
     * an EditText, including null, is reported as not outside.
     */
    public boolean isTouchOutside(View view, MotionEvent event) {
        if (view instanceof EditText) {
            int[] leftTop = {0, 0};
            view.getLocationInWindow(leftTop);
            int left = leftTop[0], top = leftTop[1], bottom = top + view.getHeight(), right = left + view.getWidth();
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }
    /**
     * Same window-relative bounds test for any view. Null yields false, so for non-EditText views
     * this is not the negation of isTouchOutside.
     */
    public boolean isTouchInside(View view, MotionEvent event) {
        if (view == null) {
            return false;
        }
        int[] leftTop = new int[]{0, 0};
        view.getLocationInWindow(leftTop);
        int left = leftTop[0];
        int top = leftTop[1];
        int bottom = top + view.getHeight();
        int right = left + view.getWidth();
        return event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom;
    }

    /**
     * Reads the platform navigation_bar_height only to choose between two fixed sizes. If the
     * dimension exists and exceeds 1 px, the result is 20 dp in pixels; otherwise, including a
     * missing resource (-1), it is 30 dp. The bar height itself is never returned.
     */
    public int getNavigationBarHeight() {
        int result = -1;
        Resources resources = getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        if (result > 1) {
            return  ScreenUtil.dip2px(20);
        }else{
            return  ScreenUtil.dip2px(30);
        }
    }


    /**
     * Returns an empty string for the sentinel id -1 or when the arguments don't match the
     * resource's conversions. Other exceptions, such as an unknown resource id, still propagate.
     */
    public final String getFormattedString(int resId, Object... args){
        String result = "";
        if(resId == -1) {
            return result;
        }
        try {
            result = getString(resId, args);
        }catch (IllegalFormatConversionException | UnknownFormatConversionException e){
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public void onDestroy() {
        // Dismisses and drops the dialog after teardown so the destroyed activity's field no
        // longer keeps it reachable.
        super.onDestroy();
        hideLoading();
        loadingDialog = null;
    }

    public boolean getBooleanIntentExtra(String name){
        try {
            return getIntent().getBooleanExtra(name, false);
        }catch (Exception e) {
            return false;
        }
    }

    /**
     * An exception yields an empty string, but a missing extra still yields null from
     * getStringExtra, so callers see both.
     */
    public String getStringIntentExtra(String name){
        try {
            return getIntent().getStringExtra(name);
        }catch (Exception e) {
            return "";
        }
    }

}
