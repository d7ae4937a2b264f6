package com.lorretor.android.util;

/**
 * Null checks over several objects at once.
 */
public class NullUtils {

    /**
     * True when any of the objects is null (or the array itself is).
     */
    public static boolean objectNull(Object... objects) {
        if (objects == null) {
            return true;
        }
        // Stops at the first null. An empty array holds none, so objectNull() is false and
        // objectNotNull() is true.
        for (Object object : objects) {
            if (object == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when every object is non-null.
     */
    public static boolean objectNotNull(Object... objects) {
        return !objectNull(objects);
    }
}
