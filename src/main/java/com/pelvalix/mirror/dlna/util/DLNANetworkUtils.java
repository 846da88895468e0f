/*
 * Reads the name of the current Wi-Fi network from WifiManager's connection info.
 */
package com.pelvalix.mirror.dlna.util;

import android.content.Context;
import android.net.wifi.WifiManager;

public class DLNANetworkUtils {

    /**
     * SSID of the Wi-Fi the phone is on, as Android gives it: wrapped in double quotes, or
     * "<unknown ssid>" when it cannot be read (no location permission, no Wi-Fi).
     */
    public static String getConnectWifiSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The quotes are kept, so compare the result with a value read the same way, not with the
        // bare network name.
        return wifiManager.getConnectionInfo().getSSID();
    }
}
