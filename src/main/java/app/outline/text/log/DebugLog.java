/*
 * Two log overloads: one appends the value to a builder from newBuilder, the other joins text and
 * value; both write with Log.d.
 */
package app.outline.text.log;

import android.util.Log;

/**
 * Builds a debug message from a text and a value and writes it to android.util.Log under the
 * given tag.
 */
public class DebugLog {

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static void log(StringBuilder message, Object value, String tag) {
        Log.d(tag, message.append(value).toString());
    }

    public static void log(String text, Object value, String tag) {
        Log.d(tag, text + value);
    }
}
