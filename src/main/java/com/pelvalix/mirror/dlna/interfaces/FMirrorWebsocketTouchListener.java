/*
 * Websocket lifecycle listener: connect success, socket handoff, send, error with exception, and
 * close.
 */
package com.pelvalix.mirror.dlna.interfaces;

import com.koushikdutta.async.http.WebSocket;

public interface FMirrorWebsocketTouchListener {
    void connectSuccess();
    void setWebsocket(WebSocket websocket);

    void sendMessage();

    void onError(Exception exception);

    void close();
}
