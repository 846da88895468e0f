/*
 * Errors arrive as a numeric code plus a message, while onExit takes no arguments.
 */
package com.pelvalix.mirror.dlna.interfaces;

/**
 * Told when reverse screen (TV to phone) fails, with a code and a text, or when the TV ends it.
 */
public interface IReverseScreenListener {
    void onError(int code, String error);

    void onExit();
}
