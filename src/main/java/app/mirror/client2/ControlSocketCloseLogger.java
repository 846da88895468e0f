/*
 * Logs when a control websocket accepted by ControlSocketCallback closes; nothing else is changed
 * on close.
 */
package app.mirror.client2;

import android.util.Log;

import com.koushikdutta.async.callback.CompletedCallback;

public class ControlSocketCloseLogger implements CompletedCallback {

    public final ControlSocketCallback controlHandler;

    public ControlSocketCloseLogger(ControlSocketCallback controlHandler) {
        this.controlHandler = controlHandler;
    }

    @Override
    public void onCompleted(Exception ex) {
        Log.d(controlHandler.connection.TAG, "control onCompleted ");
    }
}
