// Stand-in for the Transsion core library's device info (com.transsion.core); no Google Advertising ID here.
package com.transsion.core.deviceinfo;

public class DeviceInfo {

    public static String getGAId() {
        return "";
    }
}
