package com.jallafen.android.common.utils.timer;

/**
 * Told by a HandlerTimer when it starts, on every tick and when it stops.
 */
public interface TimerCallback {
    void onStart();

    /**
     * Called on the main thread, once every period.
     */
    void onTick();

    void onStop();
}
