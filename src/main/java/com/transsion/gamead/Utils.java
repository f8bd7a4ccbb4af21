/*
 * Classifies the device's active connection, read from the system ConnectivityManager, as Wi-Fi,
 * mobile, other or unknown; a missing manager, no active network and a network not yet connected
 * all come out as NETWORK_UNKNOWN.
 */
package com.transsion.gamead;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class Utils {
    private Utils() {
    }

    public enum NetworkType {
        NETWORK_WIFI,
        NETWORK_MOBILE,
        NETWORK_OTHER,
        /** No network is connected. */
        NETWORK_UNKNOWN
    }

    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.NETWORK_UNKNOWN;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.NETWORK_WIFI;
        }
        // Any connected type besides Wi-Fi and mobile, such as Ethernet, falls to NETWORK_OTHER.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? NetworkType.NETWORK_MOBILE : NetworkType.NETWORK_OTHER;
    }
}
