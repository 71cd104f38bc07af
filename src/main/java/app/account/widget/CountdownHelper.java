/*
 * Wraps a CountDownTimer that ticks once per second over a fixed duration. The helper forwards
 * ticks and finish to an optional listener and tracks whether a countdown is in progress. stop
 * cancels the timer and discards it, so the next start builds a fresh one.
 */
package app.account.widget;

import android.os.CountDownTimer;

public class CountdownHelper {

    /**
     * 1000 × 60 × 5 = 300000 ms, which is five minutes.
     */
    public long duration = 1000 * 60 * 5L;

    public boolean running = false;
    public CountDownTimer timer;
    public CountdownListener listener;

    public CountdownHelper(CountdownListener listener) {
        this.listener = listener;
    }

    public void start() {
        // The timer is built only once between stops. A second start without stop restarts the
        // same timer from the full duration.
        if (timer == null) {
            timer = new CountDownTimer(duration, 1000L) {
                @Override
                public void onTick(long l) {
                    if (listener != null) {
                        listener.onTick(l);
                    }
                }

                @Override
                public void onFinish() {
                    // running is cleared before the listener's onFinish, so the listener already
                    // sees the countdown as over.
                    setRunning(CountdownHelper.this, false);
                    if (listener != null) {
                        listener.onFinish();
                    }
                }
            };
        }
        running = true;
        timer.start();
    }

    /**
     * Static setter used from the anonymous timer; it returns the value it set.
     */
    public static boolean setRunning(CountdownHelper helper, boolean running) {
        helper.running = running;
        return running;
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        running = false;
    }

    public interface CountdownListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }
}
