/*
 * Moves each received text message off the socket's thread by posting it to callback.mHandler,
 * where it reaches the listener's onCmdRecv.
 */
package d.f.a.a.h;

import com.koushikdutta.async.http.WebSocket;
import com.pelvalix.mirror.dlna.task.WebSocketClientCallback;

/**
 * Hands each text message to the callback's listener on the callback's handler.
 */
public class StringCallback implements WebSocket.StringCallback {
    public final WebSocketClientCallback callback;

    public StringCallback(WebSocketClientCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStringAvailable(final String s) {
        callback.mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Each message is its own post on the same handler, so messages keep their order;
                // a message that runs while no listener is set is dropped.
                if (callback.listener != null) callback.listener.onCmdRecv(s);
            }
        });
    }
}
