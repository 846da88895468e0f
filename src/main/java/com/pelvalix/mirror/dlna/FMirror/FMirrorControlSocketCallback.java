/*
 * Runs a WebSocket server at path "/" on a chosen port, which carries the control channel of a
 * mirroring session. Each accepted connection is handed to the optional listener and then given
 * control-specific close and string callbacks. The server reports its own end through onCompleted
 * on this object: it is stopped, and then it either logs the error or listens again on the stored
 * port. destroy detaches that callback before stopping the server, so a teardown cannot lead into
 * the relisten path.
 */
package com.pelvalix.mirror.dlna.FMirror;

import android.util.Log;

import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.WebSocket;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.pelvalix.mirror.dlna.interfaces.FMirrorControlWebsocketRequestListener;

import app.common.util.log.DebugLog;
import app.mirror.dlna.socket.ControlSocketCompletedCallback;
import app.mirror.dlna.socket.ControlSocketMessageCallback;

public class FMirrorControlSocketCallback implements
        AsyncHttpServer.WebSocketRequestCallback,
        CompletedCallback {
    /**
     * Shares the manager's log tag, so control-server messages appear under the same label.
     */
    public String TAG = "FMirrorManager";
    public WebSocket mWebsocket;
    public AsyncHttpServer mControlServer = null;
    public FMirrorControlWebsocketRequestListener listener;
    /**
     * Remembered so that onCompleted can relisten on the same port after a clean end.
     */
    public int port;

    public static FMirrorControlSocketCallback init() {
        return new FMirrorControlSocketCallback();
    }

    /**
     * Nulling the field lets createControlServer build a fresh server next time, and makes a
     * second call a no-op.
     */
    private void stopControlServer() {
        if (null != mControlServer) {
            mControlServer.stop();
            mControlServer = null;
        }
    }

    /**
     * The port is stored even when a server already exists, so that server keeps its old port and
     * only a later restart uses the new one.
     */
    public FMirrorControlSocketCallback createControlServer(int port) {
        this.port = port;
        if (mControlServer == null) {
            mControlServer = new AsyncHttpServer();
            // Registers this object as the upgrade handler for "/", with no subprotocol
            // requirement.
            mControlServer.websocket("/", null, this);
            mControlServer.setErrorCallback(this);
            mControlServer.listen(port);
            Log.d(TAG, "Control Server Listen");
        }
        return this;
    }

    /**
     * Error callback is cleared first, so stopping cannot route back into onCompleted and restart
     * the server.
     */
    public void destroy() {
        if (null != mControlServer) mControlServer.setErrorCallback(null);
        stopControlServer();
        if (mWebsocket != null) mWebsocket.close();
        mWebsocket = null;
    }

    public WebSocket getWebsocket() {
        return mWebsocket;
    }

    @Override
    public void onCompleted(Exception e) {
        stopControlServer();
        if (e != null) {
            DebugLog.log("Data Server Listen err ", e, TAG);
            return;
        }
        // Server ended without an error: listen again on the same port
        createControlServer(port);
    }

    @Override
    public void onConnected(WebSocket webSocket, AsyncHttpServerRequest request) {
        // The listener is told about the socket before its close and message callbacks are
        // attached.
        if (listener != null) listener.connectSuccess(webSocket);
        webSocket.setClosedCallback(new ControlSocketCompletedCallback(this));
        webSocket.setStringCallback(new ControlSocketMessageCallback(this, webSocket));
    }

    /**
     * Returns this so that it can be chained after createControlServer, as
     * FMirrorManager.onStartSocket does.
     */
    public FMirrorControlSocketCallback setListener(FMirrorControlWebsocketRequestListener listener) {
        this.listener = listener;
        return this;
    }
}
