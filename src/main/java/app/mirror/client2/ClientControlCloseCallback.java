/*
 * Runs when the client's control websocket closes: encoding is stopped and enableClose is set so
 * the service may close.
 */
package app.mirror.client2;

import android.util.Log;

import com.koushikdutta.async.callback.CompletedCallback;

public class ClientControlCloseCallback implements CompletedCallback {
    public final ControlConnectCallback clientCallback;

    public ClientControlCloseCallback(ControlConnectCallback clientCallback) {
        this.clientCallback = clientCallback;
    }

    @Override
    public void onCompleted(Exception ex) {
        Log.d(clientCallback.service.TAG, "=====================Control connect Closed");
        // Encoding is stopped before enableClose is set.
        clientCallback.service.stopEncode();
        clientCallback.service.enableClose = true;
    }
}
