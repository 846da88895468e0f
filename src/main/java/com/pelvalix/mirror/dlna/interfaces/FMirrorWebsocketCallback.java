/*
 * Callback with a no-argument websocket notice and a no-argument error notice.
 */
package com.pelvalix.mirror.dlna.interfaces;

public interface FMirrorWebsocketCallback {
    void websocket();
    void errorCallback();
}
