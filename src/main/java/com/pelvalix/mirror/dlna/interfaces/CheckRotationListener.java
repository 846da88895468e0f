/*
 * Callers implement both methods, getting either the TV's reply string or the exception.
 */
package com.pelvalix.mirror.dlna.interfaces;

/**
 * Answer to whether the TV's screen can rotate: onCheck gets the TV's reply text.
 */
public interface CheckRotationListener {
    void onCheck(String rotation);

    void onerror(Exception e);
}
