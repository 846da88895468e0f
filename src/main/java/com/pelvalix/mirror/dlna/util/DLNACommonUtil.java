/*
 * Turns the int IPv4 address from the Wi-Fi connection info into an InetAddress.
 */
package com.pelvalix.mirror.dlna.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class DLNACommonUtil {

    /**
     * The phone's address on the connected Wi-Fi, which the TV uses to fetch media from
     * http://<address>:19999/. Returns null when the phone has no Wi-Fi address.
     */
    public static InetAddress getLocaleAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        // WifiManager reports 0 when the phone has no IPv4 address on Wi-Fi.
        if (ip == 0) {
            return null;
        }
        // The int holds the address little-endian, so the lowest byte is the first octet.
        byte[] addr = new byte[]{(byte) (ip & 0xFF), (byte) ((ip >> 8) & 0xFF),
                (byte) ((ip >> 16) & 0xFF), (byte) ((ip >> 24) & 0xFF)};
        // Example: ip 0x0101A8C0 gives the bytes C0 A8 01 01, that is 192.168.1.1.
        try {
            return InetAddress.getByAddress(addr);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return null;
        }
    }
}
