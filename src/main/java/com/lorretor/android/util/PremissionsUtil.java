package com.lorretor.android.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Helper class for manipulating permissions.
 */
public class PremissionsUtil {

    private PremissionsUtil() {
        // Can't make this, it's just a utility class.
    }

    /**
     * Check whether a given permission is granted.
     *
     * @param context
     *            the application context
     * @param permission
     *            the permission
     * @return true if permission is granted
     */
    public static boolean hasPermission(Context context, final String permission) {
        // Any failure, including a null context or permission, is reported as not granted instead
        // of thrown.
        try {
            return context.getPackageManager().checkPermission(permission,
                    context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Check whether all permissions are granted.
     *
     * @param context
     *            the application context
     * @param permissions
     *            The list of wanted permissions. Must be in
     *            android.Manifest.permission.* format to be checked.
     * @return true if all permissions are granted
     */
    public static boolean hasPermissions(Context context,
                                         final String... permissions) {
        // An empty list counts as all granted, so this returns true with no permissions given.
        for (String permission : permissions)
            if (!hasPermission(context, permission))
                return false;
        return true;
    }

    /**
     * @param context
     * @return true if app has Camera permission
     */
    public static boolean hasCameraPermission(Context context) {
        return hasPermission(context, android.Manifest.permission.CAMERA);
    }

    /**
     * @param context
     * @return true if app has make phone calls permission
     */
    public static boolean hasCallPhonePermission(Context context) {
        return hasPermission(context, android.Manifest.permission.CALL_PHONE);
    }

    /**
     * @param context
     * @return true if app can prevent device from going to sleep
     */
    public static boolean hasWakeLockPermission(Context context) {
        return hasPermission(context, android.Manifest.permission.WAKE_LOCK);
    }

    /**
     * @param context
     * @return true if app has write to external storage permission
     */
    public static boolean hasWriteExternalStoragePermission(Context context) {
        return hasPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * @param context
     * @return true if app has read from external storage permission
     */
    public static boolean hasReadExternalStoragePermission(Context context) {
        return hasPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * @param context
     * @return true if app has coarse location permission
     */
    public static boolean hasCoarseLocationPermission(Context context) {
        return hasPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * @param context
     * @return true if app has fine location permission
     */
    public static boolean hasFineLocationPermission(Context context) {
        return hasPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * @param context
     * @return true if app has internet permission
     */
    public static boolean hasInternetPermission(Context context) {
        return hasPermission(context, android.Manifest.permission.INTERNET);
    }

    /**
     * @param context
     * @return true if app can access network status permissions
     */
    public static boolean hasAccessNetworkStatePermission(Context context) {
        return hasPermission(context, android.Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /**
     * @param context
     * @return true if app has wifi permissions
     */
    public static boolean hasWifiPermissions(Context context) {
        // Both Wi-Fi permissions are required; holding only one of them gives false.
        return hasPermissions(context, android.Manifest.permission.ACCESS_WIFI_STATE,
                android.Manifest.permission.CHANGE_WIFI_STATE);
    }

    /**
     * @param context
     * @return true if app can access phone state
     */
    public static boolean hasReadPhoneStatePermission(Context context) {
        return hasPermission(context, android.Manifest.permission.READ_PHONE_STATE);
    }
}
