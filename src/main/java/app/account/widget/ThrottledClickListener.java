/*
 * Click listener that calls onThrottledClick at most once per intervalMillis, measured with
 * elapsedRealtime. The last click time is recorded only when the action fires, so ignored taps do
 * not extend the wait. onFastClick runs after every click, whether or not the action fired.
 */
package app.account.widget;

import android.os.SystemClock;
import android.util.Log;
import android.view.View;

public abstract class ThrottledClickListener implements View.OnClickListener {

    public Long lastClickTime = 0L;
    public Long intervalMillis = 1000L;

    @Override
    public void onClick(View v) {
        long currentTime = SystemClock.elapsedRealtime();
        // With clicks at 5000, 5600 and 6100 ms, the first fires, the second is ignored (600 ms
        // gap), and the third fires (1100 ms after 5000).
        if (currentTime - lastClickTime > intervalMillis) {
            onThrottledClick(v);
            lastClickTime = currentTime;
        }
        onFastClick(v);
    }

    public void onFastClick(View v) {
        Log.d("CustomClickListener", "onFastClick");
    }

    public abstract void onThrottledClick(View v);
}
