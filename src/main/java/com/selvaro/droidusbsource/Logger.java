/*
 * Defines a single sink for messages, with errors sent through the same path unless a subclass
 * overrides logError.
 */
package com.selvaro.droidusbsource;

/**
 * Where the USB source writes its messages; the subclass decides the destination in log. Errors
 * go the same way.
 */
public abstract class Logger {

    public abstract void log(String message);

    public void logError(String message) {
        log(message);
    }
}
