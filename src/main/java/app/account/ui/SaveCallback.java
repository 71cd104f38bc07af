/*
 * Called by BitmapSaveTask on the main thread with the written file path.
 */
package app.account.ui;

public interface SaveCallback {
    void onSaved(String targetPath);
}
