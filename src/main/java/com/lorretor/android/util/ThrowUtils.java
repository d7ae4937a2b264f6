/*
 * Turns conditions into RuntimeExceptions. The level-named throwers and throwIfDebugBuild throw
 * when FZConfig.isDebuggable reports true for GlobalContext's context, while throwForClients
 * compares against a level kept in SharedPreferences. Each overload that takes a String wraps it
 * in a RuntimeException that becomes the cause, and overloads without a message pass an empty one.
 * When the condition is false, the throwers simply return.
 */
package com.lorretor.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lorretor.android.common.GlobalContext;

/**
 * Util thats mostly used for throwing exceptions with custom logic
 */
public class ThrowUtils {

    public static void throwIfDebugBuild(Throwable exception, String msg) {
        if(FZConfig.isDebuggable(GlobalContext.getContext())) {
            throw new RuntimeException(msg, exception);
        }
    }

    /**
     * Written synchronously with commit to a private preferences file whose name and key are both
     * DEBUG_LEVEL; readLevel returns 1 when nothing has been stored.
     */
    public static void setLevel(int level) {
        Context ctx = GlobalContext.getContext();
        SharedPreferences prefs =
                ctx.getSharedPreferences("DEBUG_LEVEL", Context.MODE_PRIVATE);
        prefs.edit().putInt("DEBUG_LEVEL", level).commit();
    }

    public static int readLevel() {
        Context ctx = GlobalContext.getContext();
        SharedPreferences prefs =
                ctx.getSharedPreferences("DEBUG_LEVEL", Context.MODE_PRIVATE);
        return prefs.getInt("DEBUG_LEVEL", 1);
    }

    /**
     * Throws when the stored level is at least type, and first stores type as the new level. With
     * a stored level of 5, a type 3 call throws and lowers the level to 3, so a later type 4 call
     * returns; with the default of 1, only types of 1 or less throw.
     */
    public static void throwForClients(int type, String msg) {
        if (ThrowUtils.readLevel() >= type) {
            ThrowUtils.setLevel(type);
            throw new RuntimeException(msg);
        }
    }

    public static void throwIfDebugBuild(Throwable exception) {
        throwIfDebugBuild(exception, "");
    }

    public static void throwIfDebugBuild(String exception) {
        throwIfDebugBuild(new RuntimeException(exception), "");
    }

    public static void dThrow(Throwable exception, String msg) {
        // Log.DEBUG is passed as the priority; the sibling throwers differ only in the Log
        // constant they pass.
        if(FZConfig.isDebuggable(Log.DEBUG, GlobalContext.getContext())) {
            throw new RuntimeException(msg, exception);
        }
    }

    public static void dThrow(Throwable exception) {
        dThrow(exception, "");
    }

    public static void dThrow(String exception) {
        dThrow(new RuntimeException(exception));
    }

    public static void vThrow(Throwable exception, String msg) {
        if(FZConfig.isDebuggable(Log.VERBOSE, GlobalContext.getContext())) {
            throw new RuntimeException(msg, exception);
        }
    }

    public static void vThrow(Throwable exception) {
        vThrow(exception, "");
    }

    public static void vThrow(String exception) {
        vThrow(new RuntimeException(exception));
    }

    public static void eThrow(Throwable exception, String msg) {
        if(FZConfig.isDebuggable(Log.ERROR, GlobalContext.getContext())) {
            throw new RuntimeException(msg, exception);
        }
    }

    public static void eThrow(Throwable exception) {
        eThrow(exception, "");
    }

    public static void eThrow(String exception) {
        eThrow(new RuntimeException(exception));
    }

    public static void wThrow(Throwable exception, String msg) {
        if(FZConfig.isDebuggable(Log.WARN, GlobalContext.getContext())) {
            throw new RuntimeException(msg, exception);
        }
    }

    public static void wThrow(Throwable exception) {
        wThrow(exception, "");
    }

    public static void wThrow(String exception) {
        wThrow(new RuntimeException(exception));
    }

    public static void iThrow(Throwable exception, String msg) {
        if(FZConfig.isDebuggable(Log.INFO, GlobalContext.getContext())) {
            throw new RuntimeException(msg, exception);
        }
    }

    public static void iThrow(Throwable exception) {
        iThrow(exception, "");
    }

    public static void iThrow(String exception) {
        iThrow(new RuntimeException(exception));
    }

    public static void aThrow(Throwable exception, String msg) {
        if(FZConfig.isDebuggable(Log.ASSERT, GlobalContext.getContext())) {
            throw new RuntimeException(msg, exception);
        }
    }

    public static void aThrow(Throwable exception) {
        aThrow(exception, "");
    }

    public static void aThrow(String exception) {
        aThrow(new RuntimeException(exception));
    }

    /**
     * Returns the inverse of FZConfig.isDebuggable for the given context.
     */
    public static boolean isSignedForProduction(Context context) {
        return !FZConfig.isDebuggable(context);
    }

    public static void throwIfNotMainThread() {
        // Identifies the main thread by a thread id of 1; a caller on any other thread id gets an
        // exception.
        if (Thread.currentThread().getId() != 1) {
            throw new RuntimeException("Not Main Thread");
        }
    }
}
