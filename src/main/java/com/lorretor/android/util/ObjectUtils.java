package com.lorretor.android.util;

/**
 * Rethrows nothing and holds no state; the first argument must be non-null since its equals is
 * called.
 */
public class ObjectUtils {

    /**
     * @return true if compObject equals any of the given objects
     */
    public static boolean equals(Object compObject, Object... objects) {
        // An empty varargs list gives false.
        boolean ret = false;
        for(Object o : objects) {
            if (compObject.equals(o)) {
                ret = true;
                break;
            }
        }
        return ret;
    }
}
