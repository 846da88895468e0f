/*
 * Stores and reads strings in a single private SharedPreferences file named by NAME.
 */
package com.pelvalix.mirror.dlna.util;

import android.content.Context;

/**
 * The engine's own settings: the connected TV's IP, name and Wi-Fi, and the IP of a TV being
 * connected to.
 */
public class SpUtil {
    private static final String NAME = "dlna_settings";

    /**
     * A key that was never stored gives "", so callers can call equals on the result.
     */
    public static String getString(Context context, String key) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // apply returns at once and writes to disk in the background; a getString made right
        // afterwards already sees the new value.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
