// Stand-in for the TPMS settings-sync SDK (com.hoffnung.tpms_sdk); syncing does nothing.
package com.hoffnung.tpms_sdk;

import android.content.Context;

public class TPMSDelegator {
    public static TPMSDelegator instance;

    public static TPMSDelegator getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance = new TPMSDelegator();
    }

    public void synchronizeSetting(int type, String key, String value, Callback callback) {
    }

    public interface Callback {
        void onSuccess();

        void onFail(int code);
    }
}
