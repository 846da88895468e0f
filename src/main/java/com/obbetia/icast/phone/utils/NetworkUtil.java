/*
 * Reads the active network from ConnectivityManager to tell whether it is connected and whether it
 * is Wi-Fi or mobile, and takes the Wi-Fi name from DLNANetworkUtils.
 */
package com.obbetia.icast.phone.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelvalix.mirror.dlna.util.DLNANetworkUtils;

public class NetworkUtil {

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network can be active yet not connected, for example while it is still connecting, so
        // both tests are needed.
        return info != null && info.isConnected();
    }

    /**
     * The type of the active network: "wifi", "mobile", or "" for none or another type.
     */
    public static String getNetworkTypeStr(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null) {
            return "";
        }
        // Ethernet, VPN and any other type give "", the same as no network at all.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                return "";
        }
    }

    /**
     * The connected Wi-Fi's SSID as Android gives it: in double quotes, or "<unknown ssid>" when
     * it cannot be read.
     */
    public static String getWifiName(Context context) {
        return DLNANetworkUtils.getConnectWifiSsid(context);
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }
}
