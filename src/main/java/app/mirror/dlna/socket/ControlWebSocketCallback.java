/*
 * Accepts a client on the control WebSocket server, registers its socket with the helper, and
 * wires up close handling and command parsing.
 */
package app.mirror.dlna.socket;

import android.util.Log;

import com.koushikdutta.async.http.WebSocket;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.pelvalix.mirror.dlna.FMirror.FMirrorControlHelper;

public class ControlWebSocketCallback implements AsyncHttpServer.WebSocketRequestCallback {

    public final FMirrorControlHelper helper;

    public ControlWebSocketCallback(FMirrorControlHelper fMirrorControlHelper) {
        helper = fMirrorControlHelper;
    }

    @Override
    public void onConnected(WebSocket webSocket, AsyncHttpServerRequest asyncHttpServerRequest) {
        helper.SetControlSocket(webSocket);
        // AudioSupport: is sent as soon as the client connects, before any message from it is
        // handled.
        webSocket.send("AudioSupport:");
        Log.d(helper.TAG, "New control client: " + webSocket);

        webSocket.setClosedCallback(new ControlWebSocketClosedCallback(ControlWebSocketCallback.this, webSocket));
        // The message callback keeps this socket so it can reply on it and close it.
        webSocket.setStringCallback(new ControlMessageCallback(ControlWebSocketCallback.this, webSocket));
    }
}
