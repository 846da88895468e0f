/*
 * Completion callback for the control WebSocket. When the socket ends, whether or not an exception
 * is given, it closes the stored control socket if one exists. It then calls onClose on the
 * registered socket callback, and the exception itself is not examined.
 */
package app.mirror.client;

import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.CompletedCallback;
import com.pelvalix.mirror.dlna.screenrecoder.manager.MirWebSocketClientControlCallback;

public class ControlSocketClosedCallback implements CompletedCallback {

    public final MirWebSocketClientControlCallback clientControlCallback;

    public ControlSocketClosedCallback(MirWebSocketClientControlCallback clientControlCallback) {
        this.clientControlCallback = clientControlCallback;
    }

    @Override
    public void onCompleted(Exception exception) {
        DataEmitter controlWebSocket = clientControlCallback.mControlWebSocket;
        if (controlWebSocket != null) {
            controlWebSocket.close();
        }
        if (clientControlCallback.mCallback != null) {
            clientControlCallback.mCallback.onClose();
        }
    }
}
