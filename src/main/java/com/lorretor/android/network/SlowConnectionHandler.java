package com.lorretor.android.network;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Notifies a {@link RequestTimerCallback} while a request takes longer than its slow connection time.
 * 
 *
 */
public class SlowConnectionHandler implements Runnable {

    final ScheduledExecutorService mExecutor;
    final RequestTimerCallback mTimerCallback;
    volatile boolean mCompleted;
    /**
     * Bound to the main looper, so this class needs a running Android main thread even though the
     * timer runs off it.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());
    /**
     * Touched only on the main thread, so the increment is not racy even though it is not atomic.
     */
    private volatile int count = 0;

    SlowConnectionHandler(ScheduledExecutorService inExecutor, RequestTimerCallback inCallback) {
        mExecutor = inExecutor;
        mTimerCallback = inCallback;
    }

    /**
     * Once the {@link #requestCompleted()} has been called, no further checks are scheduled.
     */
    private boolean isCompleted() {
        return mCompleted;
    }

    /**
     * Repeatedly checks the status of the Request.
     */
    @Override
    public void run() {
        // The timer thread only posts; the completion check and both callbacks run on the main
        // thread.
        runOnUIThread(new Runnable() {

            @Override
            public void run() {
                if (!isCompleted()) {
                    count += 1;
                    // The first timeout calls onConnectionSlow and each later one
                    // onRepeatOffender; with a delay of 500, for example, that is 500 and then
                    // 1000, 1500 and so on.
                    if (count == 1) {
                        mTimerCallback.onConnectionSlow();
                    } else {
                        mTimerCallback.onRepeatOffender();
                    }
                    // Re-schedules the outer handler, so later rounds post again to the main
                    // thread.
                    mExecutor.schedule(SlowConnectionHandler.this, mTimerCallback.getSlowConnectionTimeInMilliseconds(), TimeUnit.MILLISECONDS);
                }
            }
        });

    }

    /**
     * Post the action you are passed to the main thread.
     * @param action
     */
    private void runOnUIThread(Runnable action) {
        sHandler.post(action);
    }

    /**
     * Marks the request as completed.
     */
    public void requestCompleted() {
        // Volatile, so the next check on the scheduler or main thread sees it; a callback already
        // posted may still fire once.
        mCompleted = true;
    }
}
