/*
 * Reports whether the device has an active network that is connected or still connecting.
 */
package com.alvavex.svenbenny.applib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity check, the same rule NetworkReceiver uses.
 */
public class NetworkUtils {
    public static boolean isConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network getActiveNetworkInfo gives null, which counts as not connected.
        return info != null && info.isConnectedOrConnecting();
    }
}
