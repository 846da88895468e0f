/*
 * Forwards each text frame from the control WebSocket to the registered socket callback's
 * onSuccess, together with the stored control socket; frames that arrive while no callback is set
 * are dropped.
 */
package app.mirror.client;

import com.koushikdutta.async.http.WebSocket;
import com.pelvalix.mirror.dlna.screenrecoder.manager.MirWebSocketClientControlCallback;

public class ControlStringCallback implements WebSocket.StringCallback {

    public final MirWebSocketClientControlCallback clientControlCallback;

    public ControlStringCallback(MirWebSocketClientControlCallback clientControlCallback) {
        this.clientControlCallback = clientControlCallback;
    }

    @Override
    public void onStringAvailable(String s) {
        if (clientControlCallback.mCallback != null) {
            clientControlCallback.mCallback.onSuccess(s, clientControlCallback.mControlWebSocket);
        }
    }
}
