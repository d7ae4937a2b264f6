/*
 * Lazily builds a single shared wrapper around the system vibrator service, taken from the
 * Application context, and lets callers buzz for a given number of milliseconds.
 */
package com.jallafen.android.common.utils;

import android.content.Context;
import android.os.Vibrator;

import com.jallafen.android.common.app.Application;

public class VibratorUtils {

    private static VibratorUtils sharedInstance;

    private final Vibrator vibrator;

    /**
     * Synchronized, so threads that call this at the same time before the first call finishes
     * still get one and the same instance.
     */
    public static synchronized VibratorUtils getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new VibratorUtils(Application.getInstance());
        }
        return sharedInstance;
    }

    private VibratorUtils(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Does nothing on a device without a vibrator.
     */
    public void vibrate(int milliseconds) {
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(milliseconds);
        }
    }
}
