/*
 * Holds one failure and, when run, passes that same exception to the listener's onError if a
 * listener is set then; whoever posts it decides the thread.
 */
package d.f.a.a.h;

import com.pelvalix.mirror.dlna.task.WebSocketClientCallback;

/**
 * Hands a failed connection attempt to the callback's listener.
 */
public class ErrorRunnable implements Runnable {
    public final WebSocketClientCallback callback;
    public final Exception e;

    public ErrorRunnable(WebSocketClientCallback callback, Exception e) {
        this.callback = callback;
        this.e = e;
    }

    @Override
    public void run() {
        if (callback.listener != null) callback.listener.onError(e);
    }
}
