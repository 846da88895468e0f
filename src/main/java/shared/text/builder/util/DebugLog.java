/*
 * Wraps a text in a new StringBuilder that the caller appends to.
 */
package shared.text.builder.util;

/**
 * Starts a message that the caller completes and logs.
 */
public class DebugLog {

    public static StringBuilder createBuilder(String text) {
        return new StringBuilder(text);
    }
}
