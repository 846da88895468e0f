/*
 * One static helper that writes a text and an exception's string form to Log.d.
 */
package app.common.util.log;

import android.util.Log;

/**
 * Writes a text followed by a value to android.util.Log under the given tag.
 */
public class DebugLog {

    public static void log(String text, Exception value, String tag) {
        Log.d(tag, text + value);
    }
}
