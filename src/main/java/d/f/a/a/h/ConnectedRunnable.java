/*
 * Runnable that calls the listener's onConnectSuccess when it runs, if a listener is set at that
 * moment; whoever posts it decides the thread.
 */
package d.f.a.a.h;

import com.pelvalix.mirror.dlna.task.WebSocketClientCallback;

/**
 * Tells the callback's listener that the connection is open.
 */
public class ConnectedRunnable implements Runnable {
    public final WebSocketClientCallback callback;

    public ConnectedRunnable(WebSocketClientCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.listener != null) callback.listener.onConnectSuccess();
    }
}
