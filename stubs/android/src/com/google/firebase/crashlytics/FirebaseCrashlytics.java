/*
 * Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics), a crash-reporting service
 * that can't be had here and whose library no registry here serves: the log lines, user id and
 * recorded exceptions go to Logcat while collection is enabled.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics sInstance = new FirebaseCrashlytics();

    private volatile boolean mEnabled = true;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return sInstance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void log(String message) {
        if (mEnabled) {
            Log.i(TAG, message);
        }
    }

    public void setUserId(String userId) {
        if (mEnabled) {
            Log.i(TAG, "user id: " + userId);
        }
    }

    public void recordException(Throwable throwable) {
        if (mEnabled) {
            Log.w(TAG, "recorded exception", throwable);
        }
    }
}
