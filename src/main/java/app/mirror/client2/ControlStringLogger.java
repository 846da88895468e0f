/*
 * Logs each text message received on a control websocket accepted by ControlSocketCallback; it
 * does not act on the messages.
 */
package app.mirror.client2;

import com.koushikdutta.async.http.WebSocket;

import app.mirror.util.DebugLog;

public class ControlStringLogger implements WebSocket.StringCallback {

    public final ControlSocketCallback controlHandler;

    public ControlStringLogger(ControlSocketCallback controlHandler) {
        this.controlHandler = controlHandler;
    }

    @Override
    public void onStringAvailable(String message) {
        DebugLog.logText("now Recv control String msg:", message, controlHandler.connection.TAG);
    }
}
