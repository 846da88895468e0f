/*
 * Static helpers that format one debug line and send it to Log.d under a tag. builder starts a
 * StringBuilder that logAppended or logAppendedInt finishes, while logConcat and logJoined join a
 * text and a value directly.
 */
package app.common.debug.log;

import android.util.Log;

/**
 * Builds a debug message from a text and a value and writes it to android.util.Log under the
 * given tag.
 */
public class DebugLog {

    public static StringBuilder builder(String text) {
        return new StringBuilder(text);
    }

    /**
     * The value is appended into the caller's builder, so that builder stays changed afterwards.
     */
    public static void logAppended(StringBuilder message, Object value, String tag) {
        Log.d(tag, message.append(value).toString());
    }

    public static void logAppendedInt(StringBuilder message, int value, String tag) {
        Log.d(tag, message.append(value).toString());
    }

    public static void logConcat(String text, String value, String tag) {
        Log.d(tag, text + value);
    }

    public static void logJoined(String text, Object value, String tag) {
        Log.d(tag, text + value);
    }
}
