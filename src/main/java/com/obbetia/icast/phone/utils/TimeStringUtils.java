/*
 * Converts seconds to milliseconds for the shared formatter, so 125 seconds is passed on as
 * 125000.
 */
package com.obbetia.icast.phone.utils;

public class TimeStringUtils {

    /**
     * Whole seconds as "mm:ss", or "hh:mm:ss" from one hour up, e.g. 125 gives "02:05". The
     * formatting is UtilClass.millisTimeToDotFormat's.
     */
    public static String secToTime(long seconds) {
        return UtilClass.millisTimeToDotFormat(seconds * 1000, false, false);
    }
}
