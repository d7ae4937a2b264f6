package com.lorretor.android.powerinflater;

/**
 * The R file used for the generic framework.
 *
 */
public final class R {
    private R() { /* Prevent instantiation */ }

    public static final class id {
        public static final int checked_tag = 0x7f0a00b8;
        private id() { /* Prevent instantiation */ }
    }
}
