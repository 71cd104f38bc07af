/*
 * Opens a private SharedPreferences file by name and lazily creates a single editor. Subclasses
 * stage writes on that editor until flush applies them asynchronously.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class BasePrefs {
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    public BasePrefs(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void flush() {
        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Reuses the existing editor, so several setter calls accumulate into one apply.
     */
    public void ensureEditor() {
        if (editor == null) {
            editor = prefs.edit();
        }
    }

}
