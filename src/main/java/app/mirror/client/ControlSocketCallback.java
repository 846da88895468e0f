/*
 * Callback for the mirror client's control WebSocket. On connect it sends a version check. Each
 * incoming message resets the client's watchdog and goes to MirClientHandler. A close or an error
 * stops mirroring.
 */
package app.mirror.client;

import android.util.Log;

import com.koushikdutta.async.http.WebSocket;
import com.pelvalix.mirror.dlna.screenrecoder.manager.MirClientHandler;
import com.pelvalix.mirror.dlna.screenrecoder.manager.MirClientManager;
import com.pelvalix.mirror.dlna.screenrecoder.manager.MirClientState;
import com.pelvalix.mirror.dlna.screenrecoder.manager.MirWebSocketClientControlCallback;

public class ControlSocketCallback implements MirWebSocketClientControlCallback.SocketCallback {

    public final MirClientManager mirClientManager;

    public ControlSocketCallback(MirClientManager mirClientManager) {
        this.mirClientManager = mirClientManager;
    }

    @Override
    public void onClose() {
        mirClientManager.stopMirror();
        Log.d(mirClientManager.TAG, "=====================Control connect Closed");
    }

    @Override
    public void onError(Exception e) {
        Log.d(mirClientManager.TAG, "websocketClientControlCallback enableClose " + MirClientState.getInstance().isEnableClose());
        mirClientManager.stopMirror();
        // The flag is logged above before it is set here, so the log shows its value at the moment
        // the error arrived.
        MirClientState.getInstance().setEnableClose(true);
        e.printStackTrace();
        Log.d(mirClientManager.TAG, "new version not support;Control socket error");
    }

    @Override
    public void onSend(WebSocket webSocket) {
        if (null != webSocket) {
            webSocket.send("CheckVersion: 3.0");
        }
    }

    @Override
    public void onSuccess(String message, WebSocket webSocket) {
        // Every message resets the shared watchdog value to 0 before the handler processes it.
        MirClientState.getInstance().setWatchDog(0);
        MirClientHandler.getInstance().handlerMessage(message, webSocket);

    }
}
