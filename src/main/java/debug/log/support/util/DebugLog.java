/*
 * One static helper that logs text and value, joined with no separator, at debug level.
 */
package debug.log.support.util;

import android.util.Log;

/**
 * Writes a text followed by a value to android.util.Log under the given tag.
 */
public class DebugLog {

    public static void logJoined(String text, String value, String tag) {
        Log.d(tag, text + value);
    }
}
