/*
 * Of the three callbacks, only error carries data: a reason string.
 */
package com.pelvalix.mirror.dlna.interfaces;

/**
 * Progress of the key that rotates the TV's screen: start, end, or error with a reason.
 */
public interface IRotationTVListener {
    void start();

    void end();

    void error(String error);
}
