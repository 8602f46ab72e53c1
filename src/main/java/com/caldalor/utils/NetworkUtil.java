/*
 * Answers whether the device's active network is connected, and whether it is Wi-Fi or mobile, by
 * asking the ConnectivityManager for its active NetworkInfo. Every check goes through
 * activeNetwork, so a missing service or no active network gives false.
 */
package com.caldalor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * State of the active network (needs ACCESS_NETWORK_STATE).
 */
public class NetworkUtil {

    public static boolean isNetEnable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetWifiEnable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isNetMobileEnable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service is unavailable; every caller treats null as offline.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
