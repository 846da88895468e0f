/*
 * The rotation arrives as an integer number of degrees; a failure arrives as the exception
 * instead.
 */
package com.pelvalix.mirror.dlna.interfaces;

/**
 * The TV's current rotation in degrees, or the error that kept it from being read.
 */
public interface GetTVRotationListener {
    void onTVRotation(int degree);

    void onTVRotationError(Exception e);
}
