/*
 * Runs the WebSocket server for the data channel of a mirroring session at path "/" on a given
 * port. On each connection it notifies the optional listener, then attaches a close callback plus
 * both binary and string callbacks. The server's end arrives through onCompleted on this object:
 * the server is stopped, then either the error is logged or the server listens again on the
 * remembered port. destory clears that error callback before stopping, which keeps teardown from
 * restarting the server.
 */
package com.pelvalix.mirror.dlna.FMirror;

import android.util.Log;

import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.WebSocket;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.pelvalix.mirror.dlna.interfaces.FMirrorDataWebsocketRequestListener;

import app.common.util.log.DebugLog;
import app.mirror.dlna.socket.DataSocketClosedCallback;
import app.mirror.dlna.socket.DataSocketDataSink;
import app.mirror.dlna.socket.DataSocketStringCallback;

public class FMirrorDataSocketCallback implements
        AsyncHttpServer.WebSocketRequestCallback,
        CompletedCallback {
    public String TAG = "FMirrorManager";
    public WebSocket mWebsocket;
    public AsyncHttpServer mDataServer = null;
    public FMirrorDataWebsocketRequestListener listener;
    /**
     * Kept so that a clean server end in onCompleted can reopen on the same port.
     */
    public int port;

    public static FMirrorDataSocketCallback init() {
        return new FMirrorDataSocketCallback();
    }

    /**
     * Setting the field to null is what lets createControlServer start a new server later, and it
     * makes repeated stops harmless.
     */
    private void stopDataServer() {
        if (null != mDataServer) {
            mDataServer.stop();
            mDataServer = null;
        }
    }

    /**
     * The port is assigned before the null check, so a call while a server runs only changes the
     * port used by a later restart.
     */
    public FMirrorDataSocketCallback createControlServer(int port) {
        this.port = port;
        if (mDataServer == null) {
            mDataServer = new AsyncHttpServer();
            mDataServer.websocket("/", null, this);
            mDataServer.setErrorCallback(this);
            mDataServer.listen(port);
            Log.d(TAG, "Control Server Listen");
        }
        return this;
    }

    /**
     * Unhooking the error callback first stops onCompleted from relistening while the server and
     * socket are being closed.
     */
    public void destory() {
        if (null != mDataServer) mDataServer.setErrorCallback(null);
        stopDataServer();
        if (mWebsocket != null) mWebsocket.close();
        mWebsocket = null;
    }

    public WebSocket getWebsocket() {
        return mWebsocket;
    }

    @Override
    public void onCompleted(Exception e) {
        stopDataServer();
        if (e != null) {
            DebugLog.log("Data Server Listen err ", e, TAG);
            return;
        }
        // Server ended without an error: listen again on the same port
        createControlServer(port);
    }

    @Override
    public void onConnected(WebSocket webSocket, AsyncHttpServerRequest request) {
        if (listener != null) listener.connectSuccess(webSocket);
        // Binary frames go to DataSocketDataSink and text frames go to DataSocketStringCallback,
        // each bound to this object.
        webSocket.setClosedCallback(new DataSocketClosedCallback(this));
        webSocket.setDataCallback(new DataSocketDataSink(this));
        webSocket.setStringCallback(new DataSocketStringCallback(this));
    }

    /**
     * Returns this for chaining after createControlServer.
     */
    public FMirrorDataSocketCallback setListener(FMirrorDataWebsocketRequestListener listener1) {
        this.listener = listener1;
        return this;
    }
}
