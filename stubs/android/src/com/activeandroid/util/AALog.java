/*
 * Stand-in for the ActiveAndroid fork's AALog (com.activeandroid), which no package registry
 * serves: the ORM's log, written to Logcat while enabled.
 */
package com.activeandroid.util;

import android.util.Log;

public final class AALog {
    private static final String TAG = "ActiveAndroid";
    private static volatile boolean sEnabled = true;

    private AALog() {
    }

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static void v(String message) {
        if (sEnabled) {
            Log.v(TAG, message);
        }
    }

    /** Errors are always written, whether or not the log is enabled. */
    public static void e(String message, Throwable error) {
        Log.e(TAG, message, error);
    }
}
