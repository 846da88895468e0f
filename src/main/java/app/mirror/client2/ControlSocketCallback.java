package app.mirror.client2;

import com.koushikdutta.async.http.WebSocket;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.pelvalix.mirror.dlna.services.DeactiveConnection;

import app.mirror.util.DebugLog;

public class ControlSocketCallback implements AsyncHttpServer.WebSocketRequestCallback{

    //handler to DeactiveConnection
    public final DeactiveConnection connection;

    public ControlSocketCallback(DeactiveConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onConnected(WebSocket webSocket, AsyncHttpServerRequest request) {
        DebugLog.logValue("New control client: ", webSocket, connection.TAG);
        // The socket is stored before the callbacks are attached and before the completion check
        // below.
        connection.SetControlSocket(webSocket);
        webSocket.setClosedCallback(new ControlSocketCloseLogger(this));
        webSocket.setStringCallback(new ControlStringLogger(this));

        // Completion is reported only if the video socket already exists. The lock is the one
        // VideoSocketCallback holds for its own check.
        connection.connectionlock.lock();
        if(DeactiveConnection.mVideoSocket!=null && connection.mCallback!=null) connection.mCallback.onCompleted(null);
        connection.connectionlock.unlock();
    }
}
