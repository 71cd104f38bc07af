// Stand-in for the hyperion secure store (hyperion.hap): strings kept in SharedPreferences.
package hyperion.hap;

import android.content.Context;
import android.content.SharedPreferences;

public class StoreManagerLite {
    public static final Companion Companion = new Companion();
    public final SharedPreferences prefs;

    public StoreManagerLite(Context context) {
        prefs = context.getSharedPreferences("hap_store", Context.MODE_PRIVATE);
    }

    public void saveString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String loadString(String key) {
        return prefs.getString(key, null);
    }

    public static final class Companion {

        public StoreManagerLite getInstance(Context context) {
            return new StoreManagerLite(context);
        }
    }
}
