package com.jallafen.android.common.utils.timer;

import android.os.Handler;
import android.os.Looper;

/**
 * Repeating ticker on the main thread for the on-screen timers: after start(period) the callback
 * gets onTick every period milliseconds until stop().
 */
public class HandlerTimer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TimerCallback callback;
    private int period;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A tick that runs after stop ends here without posting itself again.
            if (!running) {
                return;
            }
            // Reposted before onTick, so the period is not stretched by it, and onTick may call
            // stop to remove the new post.
            handler.postDelayed(this, period);
            if (callback != null) {
                callback.onTick();
            }
        }
    };

    /**
     * The callback may be set after start; the first tick comes one period later.
     */
    public void setCallback(TimerCallback callback) {
        this.callback = callback;
    }

    /**
     * Starting a running timer restarts it with the new period.
     */
    public void start(int periodMillis) {
        // Drops a queued tick, so a restart never leaves two chains running.
        handler.removeCallbacks(tick);
        period = periodMillis;
        running = true;
        handler.postDelayed(tick, period);
        // A restart calls onStart again with no onStop before it.
        if (callback != null) {
            callback.onStart();
        }
    }

    public void stop() {
        handler.removeCallbacks(tick);
        // onStop only when running, so stopping a stopped timer calls nothing.
        if (running) {
            running = false;
            if (callback != null) {
                callback.onStop();
            }
        }
    }
}
