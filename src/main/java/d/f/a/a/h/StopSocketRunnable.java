/*
 * Runnable that closes callback.mWebSocket if one is set when it runs, so it can be posted or
 * delayed and does nothing once the field is null.
 */
package d.f.a.a.h;

import com.pelvalix.mirror.dlna.task.WebSocketClientCallback;

/**
 * Closes the callback's socket when it runs.
 */
public class StopSocketRunnable implements Runnable {
    public final WebSocketClientCallback callback;

    public StopSocketRunnable(WebSocketClientCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.mWebSocket != null) callback.mWebSocket.close();
    }
}
