package com.jallafen.android.common.utils;

public class UnhandledError {

    /**
     * For failures the app cannot recover from: throws a RuntimeException with the message.
     */
    public static void throwRuntimeException(String message) {
        // Never returns normally, but being void the compiler does not know it, so callers still
        // need a return or throw after it.
        throw new RuntimeException(message);
    }
}
