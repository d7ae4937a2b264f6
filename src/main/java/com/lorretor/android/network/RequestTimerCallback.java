package com.lorretor.android.network;

/**
 * Simple callback interface that provide a "window" to when the request will "ripen" into being slow. The time
 * is then returned via {@link #getSlowConnectionTimeInMilliseconds()}
 */
public interface RequestTimerCallback {
    /**
     * Specify the amount of time it should take before the user perceives the connection as slow?
     * 
     * @return time in milliseconds
     */
    public long getSlowConnectionTimeInMilliseconds();

    /**
     * Called the first time the user hasn't gotten a response for the specified amount of time.
     */
    public void onConnectionSlow();

    /**
     * Callback method that fires after a connection is classified as "slow" to signal this was a repeated instance.
     */
    public void onRepeatOffender();
}
