/*
 * The screenshot result arrives as a URL string, not as image data, and failed carries the
 * exception.
 */
package com.pelvalix.mirror.dlna.interfaces;

/**
 * Progress of a TV screenshot: readey when the link to the TV is up, complete with the picture's
 * URL, failed with the cause.
 */
public interface DeviceScreenShotListener {
    void readey();

    void complete(String url);

    void failed(Exception e);
}
