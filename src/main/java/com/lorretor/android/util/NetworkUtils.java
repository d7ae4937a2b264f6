/*
 * Answers connectivity questions through the system ConnectivityManager, using either a passed
 * Context or, in the no-argument overloads, GlobalContext.getContext(). When no
 * ConnectivityManager is available, every check returns false rather than throwing.
 */
package com.lorretor.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorretor.android.common.GlobalContext;

/**
 * NetworkUtils - Network utility functions
 *
 */
public class NetworkUtils {

    public static boolean haveNetworkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the presence of an active NetworkInfo counts here; unlike haveWifiConnection,
        // whether that network reports itself as connected is not checked.
        if (cm != null && cm.getActiveNetworkInfo() != null) {
            return true;
        }
        return false;
    }

    public static boolean haveNetworkConnection() {
        ConnectivityManager cm = (ConnectivityManager) GlobalContext
                .getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null && cm.getActiveNetworkInfo() != null) {
            return true;
        }
        return false;
    }

    public static boolean haveWifiConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // Looks up the Wi-Fi network by type whether or not it is the active one, and requires
            // isConnected.
            NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return info != null && info.isConnected();
        }
        return false;
    }

    public static boolean haveWifiConnection() {
        return haveWifiConnection(GlobalContext.getContext());
    }

}
