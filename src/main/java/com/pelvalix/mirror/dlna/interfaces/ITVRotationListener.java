/*
 * onTVRotation carries no value, only the fact that a change happened.
 */
package com.pelvalix.mirror.dlna.interfaces;

/**
 * Told when the TV reports, during reverse screen, that its rotation changed.
 */
public interface ITVRotationListener {
    void onTVRotation();
}
