package app.auth.request;

import android.os.Handler;
import android.os.Looper;

/**
 * Provides a way to post code to be run on the main thread.
 */
public class MainThreadPoster {

    /**
     * Bound to the main looper, so posted runnables run on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Thread-safe singleton.
     */
    public static class Holder {
        public static MainThreadPoster instance = new MainThreadPoster();
    }
}
