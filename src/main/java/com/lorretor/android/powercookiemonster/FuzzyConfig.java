package com.lorretor.android.powercookiemonster;

/**
 * Class that holds global configuration data
 *
 */
public class FuzzyConfig {

    /**
     * Global debug flag.
     */
    public static boolean DEBUG_ON = false;
}
