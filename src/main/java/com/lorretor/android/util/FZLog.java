package com.lorretor.android.util;

import android.content.Context;
import android.util.Log;

import com.lorretor.android.common.GlobalContext;

/**
 * The framework's log: like ParserLog, but switched by FZConfig, so nothing is logged unless the app
 * is debuggable (or FZConfig.setDebugMode(true) was called).
 */
public class FZLog {

    public static void d(String tag, String msg) {
        if (isOn(Log.DEBUG)) {
            // String.valueOf turns a null message into the text "null", so a null msg still logs.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (isOn(Log.ERROR)) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void v(String tag, String msg) {
        if (isOn(Log.VERBOSE)) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    /**
     * Logs the throwable with its stack trace at error level.
     */
    public static void throwable(String tag, Throwable t) {
        if (isOn(Log.ERROR)) {
            // getMessage may be null, and the stack trace comes from t. t must not be null while
            // logging is on.
            Log.e(tag, String.valueOf(t.getMessage()), t);
        }
    }

    /**
     * Logs the exception, then rethrows it wrapped when ThrowUtils' error-level debug throw applies.
     */
    public static void eThrow(String tag, Exception exception) {
        throwable(tag, exception);
        // Logged first, so the exception is in the log even when ThrowUtils throws.
        ThrowUtils.eThrow(exception, tag);
    }

    private static boolean isOn(int level) {
        Context context;
        // Until GlobalContext is set up this throws. The context is then null, and only
        // FZConfig.setDebugMode decides.
        try {
            context = GlobalContext.getContext();
        } catch (RuntimeException notInitialized) {
            context = null;
        }
        return FZConfig.isDebuggable(level, context);
    }
}
