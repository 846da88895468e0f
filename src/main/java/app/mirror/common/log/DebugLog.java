/*
 * newMessage starts a StringBuilder, and log appends a value to it and writes the result to Log.d
 * under the tag.
 */
package app.mirror.common.log;

import android.util.Log;

/**
 * Builds a debug message and writes it to android.util.Log under the given tag.
 */
public class DebugLog {

    public static StringBuilder newMessage(String text) {
        return new StringBuilder(text);
    }

    public static void log(StringBuilder message, Object value, String tag) {
        Log.d(tag, message.append(value).toString());
    }
}
