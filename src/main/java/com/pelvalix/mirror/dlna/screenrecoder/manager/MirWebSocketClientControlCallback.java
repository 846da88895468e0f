/*
 * Finishes the control WebSocket connection. If it fails, the error goes to
 * SocketCallback.onError. If it succeeds, the socket is stored both here and in MirClientState,
 * and onSend is notified. Close and string handlers that receive this object are then attached, so
 * later control traffic and the close event go through them.
 */
package com.pelvalix.mirror.dlna.screenrecoder.manager;


import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

import app.mirror.client.ControlSocketClosedCallback;
import app.mirror.client.ControlStringCallback;

public class MirWebSocketClientControlCallback implements AsyncHttpClient.WebSocketConnectCallback {
    public SocketCallback mCallback;
    public WebSocket mControlWebSocket;
    public static MirWebSocketClientControlCallback instance = null;
    public MirWebSocketClientControlCallback(SocketCallback callback) {
        mCallback = callback;
    }

    /**
     * The callback argument is used only when the instance is first created. Later calls return
     * the existing object and ignore the callback they pass.
     */
    public static MirWebSocketClientControlCallback getInstance(SocketCallback callback) {
        if (instance == null) {
            instance = new MirWebSocketClientControlCallback(callback);
        }
        return instance;
    }

    @Override
    public void onCompleted(Exception ex, WebSocket webSocket) {
        if (ex != null) {
            if (mCallback != null) mCallback.onError(ex);
            return;
        }
        // Returns early on an error, so on this path webSocket is the connected socket and gets
        // published to the shared state.
        mControlWebSocket = webSocket;
        MirClientState.getInstance().setmControlWebSocket(mControlWebSocket);

        if (mCallback != null) {
            // onSend runs before the close and string handlers are attached below.
            mCallback.onSend(mControlWebSocket);
        }

        mControlWebSocket.setClosedCallback(new ControlSocketClosedCallback(this));
        mControlWebSocket.setStringCallback(new ControlStringCallback(this));
    }

    public interface SocketCallback {
        void onSuccess(String msg, WebSocket webSocket);

        void onSend(WebSocket webSocket);

        void onClose();

        void onError(Exception ex);
    }
}
