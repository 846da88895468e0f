/*
 * Completes the client's control websocket connection. On failure it allows closing, stops the
 * client and clears mWebControlSocket. On success it stores the socket, sends the client version
 * and device info, then installs a close handler and ControlMessageHandler, which reacts to the
 * server's replies, including ServerVersion.
 */
package app.mirror.client2;

import android.util.Log;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;
import com.pelvalix.mirror.dlna.services.MirClientService;

import app.mirror.util.DebugLog;

public class ControlConnectCallback implements AsyncHttpClient.WebSocketConnectCallback{

    public final MirClientService service;

    public ControlConnectCallback(MirClientService service) {
        this.service = service;
    }

    @Override
    public void onCompleted(Exception ex, WebSocket webSocket) {
        // On failure closing is allowed, the client is stopped, and mWebControlSocket is cleared.
        if (ex != null) {
            Log.d(service.TAG, DebugLog.builder("websocketClientControlCallback enableClose ").append(service.enableClose).toString());
            service.enableClose = true;
            service.stopClient();
            ex.printStackTrace();
            Log.d(service.TAG, "new version not support;Control socket error");
            service.mWebControlSocket = null;
            return;
        }

        // The socket is stored on the service before anything is sent, because the message
        // handlers send their replies through mWebControlSocket.
        service.mWebControlSocket = webSocket;
        Log.d(service.TAG, "Control Socket Connected Success");

        // CheckVersion and DeviceInfo go out in this order, before the callbacks are set.
        service.mWebControlSocket.send(DebugLog.builder("CheckVersion:").append(service.MirClientVersion).toString());
        service.mWebControlSocket.send(DebugLog.builder("DeviceInfo:").append(service.mDeviceinfo).toString());

        // Both handlers get this callback so that they can reach the service through it.
        webSocket.setClosedCallback(new ClientControlCloseCallback(this));
        webSocket.setStringCallback(new ControlMessageHandler(this));
    }
}
