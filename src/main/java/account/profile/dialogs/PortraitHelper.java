/*
 * Drives the avatar picture flow: once camera and storage permissions are granted, a chooser
 * starts the camera or the gallery, the result becomes a URI for cropImage, and the 300x300
 * picture ends up in photoFile and goes to the PortraitCallback. Requests use 6004 for gallery,
 * 6005 for camera, 6006 for crop and 6007 for permissions, so the host activity must forward its
 * results to handleActivityResult and handlePermissionResult. photoFile and photoUri name one
 * fixed output file set by preparePhotoFile, while photoPath holds the newest camera file from
 * createImageFile. Storage is re-checked with BrandUtils.hasExternalPictures before most steps.
 */
package account.profile.dialogs;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import account.util.AccountUtils;
import app.account.ui.BrandUtils;
import tech.palm.lib.athena.AthenaImpl;

/**
 * Handles photo selection and processing for portrait editing.
 */
public class PortraitHelper {

    /**
     * The hosting activity: it starts every request, receives their results through the handle
     * methods and shows the toasts.
     */
    public BaseActivity activity;

    /**
     * Absolute path of the newest timestamped camera file; the 6005 result reads it to check
     * whether the camera wrote its image there.
     */
    public String photoPath;

    /**
     * URI of photoFile. It is the EXTRA_OUTPUT target of the crop intent and the URI granted to
     * croppers, and it stays null until preparePhotoFile runs.
     */
    public Uri photoUri;

    /**
     * The fixed output file, written either by the external cropper through photoUri or by
     * saveCroppedBitmap; the callback receives this file.
     */
    public File photoFile;

    // Callback to notify when image is ready
    public PortraitCallback callback;


    /**
     * Invoked with photoFile after the cropper returns OK or after saveCroppedBitmap succeeds.
     */
    public interface PortraitCallback {

        /**
         * Called when the portrait image has been successfully processed.
         * @param imageFile The cropped and saved image file
         */
        void onImageReady(File imageFile);
    }

    public PortraitHelper(BaseActivity activity, PortraitCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // The output file is prepared only when picture storage is available. Otherwise photoUri
        // stays null, and the chooser retries before it starts a camera or gallery request.
        if (BrandUtils.hasExternalPictures(activity)) {
            preparePhotoFile();
        }
    }

    /**
     * Processes permission request results for accessing camera and storage.
     *
     * Checks if required permissions have been granted, then shows avatar chooser
     * or displays an explanation dialog if permissions were denied.
     *
     * @param requestCode The request code passed to requestPermissions
     * @param grantResults The grant results for the corresponding permissions
     */
    public void handlePermissionResult(int requestCode, int[] grantResults) {
        if (requestCode == 6007) {
            boolean hasDenied = false;
            // An empty result array, as for an interrupted request, counts as a denial and falls
            // through to the explanation dialog.
            if (grantResults.length != 0) {
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        hasDenied = true;
                        break;
                    }
                }
                // The flow continues to the chooser only when every entry is granted.
                if (!hasDenied) {
                    showAvatarChooser();
                    return;
                }
            }
            // Any denial shows a prompt that a touch outside does not dismiss; its settings and
            // cancel actions are those of DenySettingsListener and DenyCancelListener.
            new PromptDialog.Builder(activity, R.style.dialog_soft_input).setMessage(activity.getString(R.string.xn_authorization_note)).setCanceledOnTouchOutside(false).setPositiveButton(activity.getString(R.string.xn_set), new DenySettingsListener(PortraitHelper.this)).setNegativeButton(activity.getString(R.string.xn_cancel), new DenyCancelListener(PortraitHelper.this)).show();
        }
    }

    /**
     * Handles the result from camera or gallery selection.
     *
     * @param requestCode Request code used to identify the source
     * @param resultCode Result code indicating success or failure
     * @param data Intent containing the selected image data
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

        // Results that are not OK skip all three branches and only reach the final log line.
        if (requestCode == 6004 && resultCode == Activity.RESULT_OK) {
            // Gallery result
            if (!BrandUtils.hasExternalPictures(activity)) {
                // Returning here means no crop and no callback when picture storage is
                // unavailable.
                activity.showToast(activity.getString(R.string.sd_card_not));
                return;
            }
            if (data != null) {
                Uri gallerySelectedUri = data.getData();
                if (gallerySelectedUri == null) {
                    // A result without a data URI is logged as the serialized intent and then
                    // dropped.
                    Log.e("PortraitHelp:", new Gson().toJson(data));
                    return;
                }
                // Convert file:// URIs into MediaStore content URIs
                if (gallerySelectedUri.toString().startsWith("file:///") && gallerySelectedUri.getScheme().equals("file")) {
                    String filePath = gallerySelectedUri.getEncodedPath();
                    if (filePath != null) {
                        filePath = Uri.decode(filePath);
                        ContentResolver cr = activity.getContentResolver();
                        StringBuffer buff = new StringBuffer();
                        buff.append("(").append(MediaStore.Images.ImageColumns.DATA).append("=").append("?").append(")");
                        // The selection is "(" + DATA + "=?)", and the path is bound as an
                        // argument rather than spliced into the text.
                        Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, buff.toString(), new String[]{filePath}, null);
                        int index;
                        int dataIdx = 0;
                        if (cur != null) cur.moveToFirst();
                        // The loop leaves the _ID of the last matching row in dataIdx, so after
                        // the loop dataIdx holds an ID, not a column index. With no match or a
                        // null cursor it stays 0, and the file URI is kept.
                        while (cur != null && !cur.isAfterLast()) {
                            dataIdx = cur.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                            index = cur.getInt(dataIdx);
                            dataIdx = index;
                            cur.moveToNext();
                        }
                        if (cur != null) cur.close();
                        if (dataIdx != 0) {
                            Uri newUri = Uri.parse("content://media/external/images/media/" + dataIdx);
                            if (newUri != null) gallerySelectedUri = newUri;
                        }
                    }

                }

                // Handle special case for Google Photos content provider
                if (gallerySelectedUri.getAuthority().equals("com.google.android.apps.photos.contentprovider")) {
                    try {
                        String[] segments = gallerySelectedUri.toString().split("/1/");
                        if (segments.length > 1) {
                            int end = segments[1].indexOf("/");
                            if (end != -1) {
                                String imgPart2 = URLDecoder.decode(segments[1].substring(0, end), "UTF-8");
                                Uri imgUri2 = Uri.parse(imgPart2);
                                if (imgUri2 != null) gallerySelectedUri = imgUri2;
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                // Whatever URI survives the rewrites goes to cropImage, which either saves the
                // picture directly or launches an external cropper.
                cropImage(gallerySelectedUri);
            }

        } else if (requestCode == 6005 && resultCode == Activity.RESULT_OK) {
            // Camera result
            if (!BrandUtils.hasExternalPictures(activity)) {
                activity.showToast(activity.getString(R.string.sd_card_not));
                return;
            }
            // A null photoPath means this helper never created a camera file, and the camera
            // result is ignored.
            if (photoPath != null) {
                // This local photoFile shadows the field: it is the timestamped camera file, while
                // the field remains the pic.jpg output.
                File photoFile = new File(photoPath);
                if (photoFile.exists()) {

                    Uri photoUri;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        String authority = activity.getPackageName() + ".xn.fileProvider";
                        photoUri = BrandUtils.getFileUri(activity, authority, photoFile);
                    } else {
                        photoUri = Uri.fromFile(photoFile);
                    }

                    cropImage(photoUri);
                }
                else if (data != null && data.hasExtra("data")) {
                    Bitmap thumbnailBitmap = null;
                    try {
                        Object obj = data.getExtras().get("data");
                        if (null != obj) {
                            thumbnailBitmap = (Bitmap) obj;
                        }
                        if (thumbnailBitmap != null) {
                            // saveCroppedBitmap scales this bitmap to 300x300 and writes it to the
                            // field photoFile, so the callback gets the field and not the camera
                            // file.
                            if (saveCroppedBitmap(null, thumbnailBitmap)) {
                                if (!BrandUtils.hasExternalPictures(activity)) {
                                    activity.showToast(activity.getString(R.string.sd_card_not));
                                    return;
                                }
                                if (callback != null) {
                                    callback.onImageReady(this.photoFile);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Failures such as a non-Bitmap extra causing a ClassCastException are
                        // logged and end the flow without a callback.
                        Log.d("com.palm.id.log", Log.getStackTraceString(e));
                    }
                }
            }

        } else if (requestCode == 6006 && resultCode == Activity.RESULT_OK) {
            // Crop result
            if (!BrandUtils.hasExternalPictures(activity)) {
                activity.showToast(activity.getString(R.string.sd_card_not));
                return;
            }
            // The crop request wrote into photoUri, which was built from photoFile, so the
            // callback is given the field.
            if (callback != null) {
                callback.onImageReady(photoFile);
            }
        }

        // Logged for every result except those that returned early above.
        Log.d("com.palm.id.log", "PortraitHelp requestCode: " + requestCode + " resultCode: " + resultCode);
    }

    public boolean checkPermissions() {
        // Returns true only when camera, write-storage and read-storage permissions are all
        // granted. Otherwise it requests all three under 6007 and returns false, and the flow
        // resumes in handlePermissionResult.
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

        // Request the missing permissions unless all are already granted
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, permissions, 6007);
        return false;

    }
    /**
     * Shows a dialog for selecting avatar source (camera or gallery).
     */
    public void showAvatarChooser() {
        // Item 0 is the camera and item 1 the gallery; the click handler below relies on this
        // order and treats any index other than 0 as the gallery.
        String[] items = new String[]{activity.getString(R.string.xn_change_avatar_list_1), activity.getString(R.string.xn_change_avatar_list_2)};


        // Records that the chooser is shown before it appears.
        AthenaImpl.getInstance(activity).photoFromShow();

        new PromptDialog.Builder(activity, R.style.dialog_soft_input).setTitle(activity.getString(R.string.xn_change_avatar)).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    AthenaImpl.getInstance(activity).photoFromCl("camera");
                    if (!BrandUtils.hasExternalPictures(activity)) {
                        activity.showToast(activity.getString(R.string.sd_card_not));
                        return;
                    }

                    // Retries output preparation in case the constructor skipped it; if photoUri
                    // is still null, a toast is shown instead of starting the camera.
                    if (photoUri == null) preparePhotoFile();

                    if (photoUri == null) {
                        activity.showToast(activity.getString(R.string.sd_card_not));
                    } else {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // If no camera app resolves the intent, nothing starts.
                        if (intent.resolveActivity(activity.getPackageManager()) != null) {
                            File photoFile = null;

                            try {
                                // Creating the timestamped file also stores its path in photoPath,
                                // which the 6005 result reads back.
                                photoFile = createImageFile();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            if (photoFile != null) {
                                Uri photoUri;

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    String authority = activity.getPackageName() + ".xn.fileProvider";
                                    photoUri = BrandUtils.getFileUri(activity, authority, photoFile);
                                } else {
                                    photoUri = Uri.fromFile(photoFile);
                                }

                                // Only non-system apps pass EXTRA_OUTPUT, so system apps receive
                                // the camera's small bitmap in the result's "data" extra instead
                                // of a written file.
                                if (!AccountUtils.isSystemApp(activity)) {
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                }

                                activity.startActivityForResult(intent, 6005);
                            }
                        }
                    }
                } else {
                    AthenaImpl.getInstance(activity).photoFromCl("photo");
                    // Gallery selection
                    if (!BrandUtils.hasExternalPictures(activity)) {
                        activity.showToast(activity.getString(R.string.sd_card_not));
                    } else {

                        // The gallery path also needs photoUri, because cropping the picked image
                        // writes there.
                        if (photoUri == null) preparePhotoFile();

                        if (photoUri == null) {
                            activity.showToast(activity.getString(R.string.sd_card_not));
                        } else {

                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            activity.startActivityForResult(Intent.createChooser(intent, "Select Image "), 6004);
                        }
                    }
                }
            }
        }).setNegativeButton(R.string.xn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();

    }

    /**
     * Prepares the output file for camera photos.
     */
    public final void preparePhotoFile() {
        // Always the same pic.jpg under the app's external Pictures directory, so each new avatar
        // overwrites the previous one.
        photoFile = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/pic.jpg");
        String authority = activity.getPackageName() + ".xn.fileProvider";
        photoUri = BrandUtils.getFileUri(activity, authority, photoFile);
    }

    /**
     * Creates a timestamped image file for camera capture.
     */
    public final File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // The timestamp resolves to the second, so two captures within one second get the same
        // name.
        String imageFileName = "JPEG_" + timeStamp + ".jpg";
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Only the File object and its path are made here; the file itself is not created on disk.
        File image = new File(storageDir, imageFileName);

        // Remember the path for the camera result
        photoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Initiates image cropping activity.
     *
     * @param picUri URI of the image to crop
     */
    public final void cropImage(Uri picUri) {
        // System apps first try to decode and save the picture themselves. Only if that fails do
        // they fall through to the external crop intent, as other apps do.
        if (AccountUtils.isSystemApp(activity)) {
            if (saveCroppedBitmap(picUri, null)) {
                if (!BrandUtils.hasExternalPictures(activity)) {
                    activity.showToast(activity.getString(R.string.sd_card_not));
                    return;
                }
                if (callback != null) {
                    callback.onImageReady(photoFile);
                }
                return;
            }
        }
        // Create cropping intent
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(picUri, "image/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Lets the cropper read the source content URI on Android N and later.
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // Various settings
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("scale", true);

        Context context = activity;
        // Every activity that can handle the crop intent is granted read and write access to
        // photoUri, so whichever one runs can write its output.
        Uri grantUri = photoUri;
        try {
            List<ResolveInfo> resolvedIntentActivities = context.getPackageManager().queryIntentActivities(cropIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (!resolvedIntentActivities.isEmpty()) {
                for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
                    String packageName = resolvedIntentInfo.activityInfo.packageName;
                    context.grantUriPermission(packageName, grantUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
        }

        // Set aspect ratio
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        // Set output size
        cropIntent.putExtra("outputX", 300);
        cropIntent.putExtra("outputY", 300);
        // Write to the output URI instead of returning the bitmap
        cropIntent.putExtra("return-data", false);
        // The cropper writes its JPEG into photoUri, that is photoFile, which the 6006 result then
        // reports.
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        cropIntent.putExtra("noFaceDetection", true);

        PackageManager packageManager = activity.getPackageManager();
        try {
            // When no crop activity is available, nothing starts and no callback follows for this
            // picture.
            if (cropIntent.resolveActivity(packageManager) != null) {
                activity.startActivityForResult(cropIntent, 6006);
            }
        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
        }
    }

    /**
     * Saves a cropped bitmap to file storage.
     *
     * @param picUri URI of the original image
     * @param bitmap Optional bitmap if already loaded
     * @return True if save was successful
     */
    public final boolean saveCroppedBitmap(Uri picUri, Bitmap bitmap) {
        FileOutputStream outputStream = null;
        try {
            if (null == bitmap) {
                // With no bitmap given, it is decoded from picUri through the content resolver.
                bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), picUri);
            }
            // extractThumbnail centre-crops to a square and scales it to 300x300; a 1200x800 image
            // keeps its central 800x800 region before scaling.
            Bitmap thumbImage = ThumbnailUtils.extractThumbnail(bitmap, 300, 300);
            // Save to file
            outputStream = new FileOutputStream(photoFile);
            // Writes JPEG at quality 100 over photoFile. A null photoFile or any decode or write
            // error lands in the catch and returns false.
            thumbImage.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            return true;
        } catch (Throwable e) {
            // Catching Throwable means errors such as OutOfMemoryError during decoding also end in
            // a false return.
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
        } finally {
            if (outputStream != null) {
                try {
                    // Close failures are ignored because the method's result is already decided.
                    outputStream.close();
                } catch (Exception ignore) {
                }
            }
        }
        return false;
    }
}
