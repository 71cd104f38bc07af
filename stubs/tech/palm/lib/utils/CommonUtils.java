// Stand-in for the device maker's utilities (tech.palm.lib): reads an Android system property.
package tech.palm.lib.utils;

public class CommonUtils {

    public static String SystemPropertiesGet(String key) {
        try {
            return (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }
}
