/*
 * Static helpers for the mirror client. getLocalIp turns the Wi-Fi connection's integer address
 * into dotted text through intToIp. The display helpers read the real size of the default display,
 * including areas that app metrics leave out. CheckEncoderSupportCodec walks the codec list once
 * and records in the shared MirClientState which video encoders exist. None of these keep state of
 * their own.
 */
package com.pelvalix.mirror.dlna.screenrecoder.manager;

import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

/**
 * Helpers of the screen mirror client: local address, display size and encoder support.
 */
public class MirClientUtil {
    public static final String TAG = "MirClient";

    public static String getLocalIp(Context context) {
        Context c = context.getApplicationContext();
        String ipAddr = "0.0.0.0";
        WifiManager wifiManager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
        // Turns Wi-Fi on if it is off, and reads the address from the current connection.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();

        ipAddr = intToIp(ipAddress);

        return ipAddr;
    }

    private static String intToIp(int i) {
        // The int holds the address little-endian, so the lowest byte becomes the first octet.
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    /**
     * The real metrics of the default display (the whole screen, in its current orientation).
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    /**
     * The size follows the rotation: a 1080x2400 portrait screen reports width 2400 when in
     * landscape.
     */
    public static int getScreenDisplayWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenDisplayHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    public static DisplayManager getDisplayManager(Context context) {
        return (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
    }

    /**
     * Writes the real size of the default display into point.
     */
    public static void getResolutionPoint(Context context, Point point) {
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(point);
    }

    /**
     * OR-s the AVC and HEVC bits of the encoders this phone has into
     * MirClientState.EncoderCodecSupportType, which already holds the AVC bit.
     */
    public static void CheckEncoderSupportCodec() {
        // Only bits are OR-ed in, so repeated calls leave the same value, and an encoder listing
        // both types sets both bits.
        MirClientState state = MirClientState.getInstance();
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            // Decoders are skipped, because only encoders matter for sending the screen.
            if (codecInfo.isEncoder()) {
                String[] types = codecInfo.getSupportedTypes();
                for (int j = 0; j < types.length; j++) {
                    // The comparison ignores case, against "video/avc" here and "video/hevc"
                    // below.
                    if (types[j].equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                        state.setEncoderCodecSupportType(state.getEncoderCodecSupportType() | MirClientState.CODEC_AVC_FLAG);
                        Log.d(TAG, "AVC Supported:" + codecInfo.getName());
                    } else if (types[j].equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_HEVC)) {
                        state.setEncoderCodecSupportType(state.getEncoderCodecSupportType() | MirClientState.CODEC_HEVC_FLAG);
                        Log.d(TAG, "HEVC Supported:" + codecInfo.getName());
                    }
                }
            }
        }
        Log.d(TAG, "EncoderCodecSupportType " + state.getEncoderCodecSupportType());
    }

    /**
     * An interrupt ends the sleep early and is only printed, and the caller carries on.
     */
    public static void mySleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
