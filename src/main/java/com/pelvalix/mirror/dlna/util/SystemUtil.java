/*
 * Reads the device identifier from Settings.Secure through the context's content resolver.
 */
package com.pelvalix.mirror.dlna.util;

import android.content.Context;
import android.provider.Settings;

public class SystemUtil {

    /**
     * The device's ANDROID_ID, which identifies the phone in the usage records.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
