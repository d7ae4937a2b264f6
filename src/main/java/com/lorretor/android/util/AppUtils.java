package com.lorretor.android.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    /**
     * The app's version code from its package info.
     */
    public static int getAppVersion(Context context) {
        try {
            // Flags 0 fetches only the basic PackageInfo, which already carries versionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            throw new RuntimeException("Could not get the package info of " + context.getPackageName(), e);
        }
    }
}
