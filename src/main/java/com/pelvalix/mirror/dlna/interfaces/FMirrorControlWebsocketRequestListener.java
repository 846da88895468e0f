/*
 * Adds the control channel's outgoing replies to the shared socket callbacks. Each reply except
 * sendStart names the WebSocket to answer on.
 */
package com.pelvalix.mirror.dlna.interfaces;

import com.koushikdutta.async.http.WebSocket;

/**
 * The control socket also answers the TV's messages: version checks, START and bye.
 */
public interface FMirrorControlWebsocketRequestListener extends FMirrorWebsocketRequestListener {
    void sendServerVersion(WebSocket webSocket);

    void sendCheckVersion(WebSocket webSocket);

    /**
     * Takes the message text, the TV's address and a type code instead of a socket.
     */
    void sendStart(String msg, String remoteIp, int type);

    void sendBye(WebSocket webSocket);
}
