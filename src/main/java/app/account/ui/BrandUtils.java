/*
 * Picks brand-specific display names, legal page path segments and text replacements. It draws on
 * a system property, the device build brand and the linked_bd entry kept by AccountManager. It
 * also builds an app-details settings intent and FileProvider URIs. checkClientIdMissing sets the
 * static clientIdMissing flag from another package's manifest metadata. Once that flag is true,
 * the legal segment is empty and brand text gets a fixed replacement, so it must run before the
 * text helpers for them to honour it.
 */
package app.account.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import app.account.store.AccountManager;

import java.io.File;

import tech.palm.lib.utils.CommonUtils;

public class BrandUtils {
    /**
     * Shared flag written only by checkClientIdMissing; it stays false until that runs.
     */
    public static boolean clientIdMissing = false;

    /**
     * 打开应用详情界面
     */
    public static Intent appDetailsIntent(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int sdk = Build.VERSION.SDK_INT;
        // From GINGERBREAD up this opens the standard details screen for this package; older
        // versions use the settings app's component with the package name as an extra. NEW_TASK
        // lets a non-activity context start it.
        if (sdk >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
        } else if (sdk <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        return intent;
    }

    public static String getBrandName() {
        String brand = CommonUtils.SystemPropertiesGet("ro.tranos.type");
        // The property is used first, and the build brand only when the property is empty. Each
        // source maps its own values, ignoring case, to the same three names; unknown values give
        // an empty string.
        if (TextUtils.isEmpty(brand)) {
            brand = Build.BRAND;
            if ("Infinix".equalsIgnoreCase(brand)) {
                return "Infinix";
            } else if ("itel".equalsIgnoreCase(brand)) {
                return "itel";
            } else if ("TECNO".equalsIgnoreCase(brand)) {
                return "TECNO";
            }
        } else {
            if ("xos".equalsIgnoreCase(brand)) {
                return "Infinix";
            } else if ("itel".equalsIgnoreCase(brand)) {
                return "itel";
            } else if ("hios".equalsIgnoreCase(brand)) {
                return "TECNO";
            }
        }
        return "";
    }

    public static String getBrandIdName() {
        String brand = CommonUtils.SystemPropertiesGet("ro.tranos.type");
        if (TextUtils.isEmpty(brand)) {
            brand = Build.BRAND;
            if ("Infinix".equalsIgnoreCase(brand)) {
                return "Infinix ID";
            } else if ("itel".equalsIgnoreCase(brand)) {
                return "itel ID";
            }
        } else {
            if ("xos".equalsIgnoreCase(brand)) {
                return "Infinix ID";
            } else if ("itel".equalsIgnoreCase(brand)) {
                return "itel ID";
            }
        }
        // Unlike getBrandName, anything unmatched, including an empty property with an unknown
        // build brand, falls through to this default rather than to an empty string.
        return "TECNO ID";
    }

    public static boolean hasExternalPictures(Context context) {
        // A null pictures directory means external storage cannot be used for it.
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) != null;
    }

    @Nullable
    public static Uri getFileUri(Context context, String authority, File file) {
        Uri uri = null;
        try {
            uri = FileProvider.getUriForFile(context, authority, file);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return uri;
    }

    public static String replaceLegalAgreementLink(String url) {
        String segment = getLegalPathSegment();
        // For a segment s, every "legal-agreement" in the URL becomes "s/legal-agreement"; an
        // empty segment leaves the URL unchanged.
        return TextUtils.isEmpty(segment) ? url : url.replace("legal-agreement", segment + "/legal-agreement");
    }

    public static String getLegalPathSegment() {
        // An empty segment here makes replaceLegalAgreementLink return URLs unchanged.
        if (clientIdMissing) {
            return "";
        }
        String platform = "tecno-id";
        String lbd = AccountManager.Holder.INSTANCE.getLinkedBd();
        Log.d("com.palm.id.log", "lbd = " + lbd);
        // linked_bd wins over the device brand and is compared with the full ID names that
        // getBrandIdName returns. With either source, unmatched values keep the default segment.
        if (!TextUtils.isEmpty(lbd)) {
            if ("itel ID".equalsIgnoreCase(lbd)) {
                platform = "itel-id";
            } else if ("Infinix ID".equalsIgnoreCase(lbd)) {
                platform = "infinix-id";
            }
        } else {
            String brand = BrandUtils.getBrandName();
            if (!TextUtils.isEmpty(brand)) {
                if ("itel".equalsIgnoreCase(brand)) {
                    platform = "itel-id";
                } else if ("Infinix".equalsIgnoreCase(brand)) {
                    platform = "infinix-id";
                }
            }
        }
        return platform;
    }

    public static String replaceBrandName(String text) {
        if (clientIdMissing) {
            // With clientIdMissing set, the brand word is replaced by a fixed name whatever the
            // device or linked value.
            return text.replace("TECNO", "Palm");
        }
        String lbd = AccountManager.Holder.INSTANCE.getLinkedBd();
        Log.d("com.palm.id.log", "lbd = " + lbd);
        if (!TextUtils.isEmpty(lbd)) {
            // Only the first space-separated word of the linked value is used, so an ID name from
            // getBrandIdName contributes just its brand word.
            return text.replace("TECNO", lbd.split(" ")[0]);
        } else {
            String brand = BrandUtils.getBrandName();
            if (!TextUtils.isEmpty(brand)) {
                return text.replace("TECNO", brand);
            }
            // An unknown brand leaves the text untouched.
            return text;
        }
    }

    public static boolean checkClientIdMissing(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    "tech.palm.id",
                    PackageManager.GET_META_DATA);
            String clientId = appInfo.metaData == null ? null : appInfo.metaData.getString("com.palm.id.clientId");
            // Missing metadata or an empty clientId both set the flag. If the lookup throws, for
            // example because the package is not installed, the flag is cleared instead.
            clientIdMissing = clientId == null || clientId.length() == 0;
            return clientIdMissing;
        } catch (Exception e) {
            clientIdMissing = false;
            return false;
        }
    }
}
