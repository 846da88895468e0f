/*
 * Static Log.d helpers in two shapes. builder plus appendAndLog finish a StringBuilder with an
 * int, while the log methods join a text with a String, Object, Exception or int.
 */
package app.mirror.util;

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
     * The int is appended into the given builder, so the builder keeps it afterwards.
     */
    public static void appendAndLog(StringBuilder message, int value, String tag) {
        Log.d(tag, message.append(value).toString());
    }

    public static void logText(String text, String value, String tag) {
        Log.d(tag, text + value);
    }

    public static void logValue(String text, Object value, String tag) {
        Log.d(tag, text + value);
    }

    public static void logWithError(String text, Exception value, String tag) {
        Log.d(tag, text + value);
    }

    public static void logWithNumber(String text, int value, String tag) {
        Log.d(tag, text + value);
    }

    public static void logWithText(String text, String value, String tag) {
        Log.d(tag, text + value);
    }
}
