package account.profile.dialogs;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.account.ui.BrandUtils;
import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;

/**
 * Handles picking a contact and reading its name, phone number and e-mail.
 */
public class ContactPicker {

    public Activity activity;
    public ContactCallback callback;

    public interface ContactCallback {
        /**
         * Called when a contact has been selected.
         * @param contactName The display name of the contact
         * @param contactPhone The phone number of the contact
         * @param contactEmail The e-mail address of the contact, or an empty string
         */
        void onContactPicked(String contactName, String contactPhone, String contactEmail);
    }

    public ContactPicker(Activity activity, ContactCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Handles the result from picking a contact.
     *
     * @param requestCode Request code used to start the contact picker
     * @param data Intent containing the selected contact data
     */
    public void handleContactResult(int requestCode, Intent data) {
        // 5002 is the code pickContact starts the picker with; any other code is ignored.
        if (requestCode == 5002) {
            if (data != null) {
                Uri uri = data.getData();

                String contactId;
                String cname;
                String cphone;
                Cursor cursor = null;
                try {
                    // The URI comes from the Phone content picker, so the row carries Phone
                    // columns.
                    cursor = activity.getContentResolver().query(uri, null, null, null, null);
                    // An empty or null result returns with no callback; the finally block still
                    // closes the cursor.
                    if (cursor == null || cursor.getCount() == 0) return;
                    // Only the first row is read.
                    cursor.moveToNext();
                    contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    cname = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    cphone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    if (callback != null) {
                        // The e-mail lookup runs first. If it throws, the exception is caught
                        // below and the callback is skipped.
                        callback.onContactPicked(cname, cphone, getContactEmail(contactId));
                    }
                } catch (Exception ex) {
                    // Errors are printed, not rethrown, and the caller gets no callback.
                    ex.printStackTrace();
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
        }
    }

    /**
     * Returns true only if READ_CONTACTS is already granted. Otherwise it either requests the
     * permission with code 5001 or, when a rationale should be shown, opens the settings dialog
     * instead. In both cases it returns false, and picking continues from
     * handleContactPermissionResult.
     */
    public boolean checkContactsPermission() {
        String[] permissions = new String[]{Manifest.permission.READ_CONTACTS};

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS)) {
                ActivityCompat.requestPermissions(activity, permissions, 5001);
            } else {
                showPermissionRationale();
            }
            return false;
        }
        return true;
    }

    /**
     * Handles the result from contact permission request.
     *
     * @param requestCode The request code
     * @param grantResults The grant results for the permissions
     */
    public void handleContactPermissionResult(int requestCode, int[] grantResults) {
        // 5001 matches the request made in checkContactsPermission.
        if (requestCode == 5001) {
            boolean hasDenied = false;
            // An empty result array is treated like a denial and shows the rationale.
            if (grantResults.length != 0) {
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        hasDenied = true;
                        break;
                    }
                }
                if (!hasDenied) {
                    pickContact();
                    return;
                }
            }

            // Reached when any result is denied or the array is empty.
            showPermissionRationale();
        }
    }

    public void pickContact() {
        try {
            // Phone entries are listed so the returned row has CONTACT_ID, DISPLAY_NAME and
            // NUMBER.
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            int size = 0;
            try {
                // If resolving fails, size stays 0 and no picker starts.
                size = activity.getPackageManager().queryIntentActivities(intent, 0).size();
            } catch (Exception e) {
                Log.d("com.palm.id.log", Log.getStackTraceString(e));
            }
            // Start only when some activity handles the pick; otherwise nothing happens and no
            // callback follows.
            if (size > 0) {
                activity.startActivityForResult(intent, 5002);
            }
        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
        }
    }

    /**
     * The positive button starts BrandUtils.appDetailsIntent so the user can grant the permission
     * by hand; the negative button only closes the dialog.
     */
    public final void showPermissionRationale() {
        // Show permission explanation dialog
        new PromptDialog.Builder(activity, R.style.dialog_soft_input).setMessage(activity.getString(R.string.xn_authorization_note)).setPositiveButton(activity.getString(R.string.xn_set), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = BrandUtils.appDetailsIntent(activity);
                activity.startActivity(intent);
            }
        }).setNegativeButton(activity.getString(R.string.xn_cancel), null).show();
    }

    /**
     * Retrieves a contact's email address by contact ID.
     *
     * @param contactId The ID of the contact
     * @return The contact's email address or empty string if not found
     */
    @SuppressLint("all")
    public final String getContactEmail(String contactId) {
        Cursor emails = activity.getContentResolver().query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                new String[]{contactId},
                null
        );

        // A null cursor gives an empty string, the same as no match.
        if (null == emails) return "";

        try {
            if (emails.getCount() == 0) return "";

            // Only the first e-mail of the contact is returned.
            emails.moveToNext();
            return emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA
            ));
        } finally {
            // Closes on every path, including the early return for an empty result.
            emails.close();
        }
    }
}
