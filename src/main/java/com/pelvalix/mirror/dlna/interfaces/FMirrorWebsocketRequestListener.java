/*
 * Base type for the control, data and audio listeners. connectSuccess hands over the WebSocket
 * that was opened.
 */
package com.pelvalix.mirror.dlna.interfaces;

import com.koushikdutta.async.http.WebSocket;

/**
 * What each reverse-screen socket (control, data, audio) reports: connected, failed, closed.
 */
public interface FMirrorWebsocketRequestListener {
    void connectSuccess(WebSocket webSocket);

    void onError(Exception e);

    void close();
}
