/*
 * builder returns a StringBuilder rather than a String, so the caller can keep appending before
 * logging, and log joins text and value with nothing between them.
 */
package common.util.log.debug;

import android.util.Log;

/**
 * Joins texts into a message; log writes it to android.util.Log under the given tag.
 */
public class DebugLog {

    public static StringBuilder builder(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third);
    }

    public static void log(String text, String value, String tag) {
        Log.d(tag, text + value);
    }
}
