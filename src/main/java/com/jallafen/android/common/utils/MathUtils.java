package com.jallafen.android.common.utils;

public class MathUtils {

    /**
     * False for null, zero and negatives.
     */
    public static boolean isPositiveNumber(Number number) {
        // NaN gives false too, since it compares false with 0.
        return number != null && number.doubleValue() > 0;
    }
}
