package app.account.session;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class AppConfig {
    public static final AppConfig INSTANCE = new AppConfig();
    public String appId;
    public String clientId;
    public String appKey;

    public void load(Context context) {
        try {
            clientId = appId = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("com.palm.id.clientId");
        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
        }
    }
}
