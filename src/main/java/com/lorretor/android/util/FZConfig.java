package com.lorretor.android.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Process-wide switch for the framework's debug behaviour (FZLog output, ThrowUtils' debug throws).
 * Until setDebugMode is called, the app's own debuggable flag decides.
 */
public class FZConfig {

    /**
     * Null while the app has not chosen; then the manifest's debuggable flag is used.
     */
    private static Boolean sDebugMode;

    public static void setDebugMode(boolean debugMode) {
        // Once set, the manifest flag is no longer consulted for this process, and nothing resets
        // this to null.
        sDebugMode = debugMode;
    }

    /**
     * A null context counts as not debuggable unless debug mode was set explicitly.
     */
    public static boolean isDebuggable(Context context) {
        if (sDebugMode != null) {
            return sDebugMode;
        }
        return context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Debuggable for one Log priority (Log.VERBOSE to Log.ASSERT); any other value is not.
     */
    public static boolean isDebuggable(int level, Context context) {
        // Log.VERBOSE is 2 and Log.ASSERT is 7, so a level such as 0 or 8 is never debuggable.
        if (level < Log.VERBOSE || level > Log.ASSERT) {
            return false;
        }
        return isDebuggable(context);
    }
}
