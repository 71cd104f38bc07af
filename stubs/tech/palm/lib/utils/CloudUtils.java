// Stand-in for the device maker's cloud-sync utilities (tech.palm.lib); no cloud-sync service is installed.
package tech.palm.lib.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.Settings;

public class CloudUtils {

    public static DeviceInfo getDeviceInfo(Context context) {
        DeviceInfo info = new DeviceInfo();
        info.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return info;
    }

    public static boolean isCloudSyncOn(Context context) {
        return false;
    }

    public static Cursor getAllCloudSyncState(Context context) {
        return null;
    }

    public static class DeviceInfo {
        public String deviceId;

        public String getDeviceId() {
            return deviceId;
        }
    }
}
