/*
 * A listener for connection failures only; success is not reported through it.
 */
package com.jalvovia.shz.multicast.callback;

/**
 * Told when connecting to a multicast receiver failed, with the error's message.
 */
public interface MultiCastConnectDeviceCallback {
    void onConnectFailed(String error);
}
