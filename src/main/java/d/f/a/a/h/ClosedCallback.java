/*
 * Passes the socket library's close notification to the listener by posting it to
 * callback.mHandler, so the listener runs on that handler's thread and not on the thread that
 * reported the close.
 */
package d.f.a.a.h;

import com.koushikdutta.async.callback.CompletedCallback;
import com.pelvalix.mirror.dlna.task.WebSocketClientCallback;

/**
 * Hands the socket's close to the callback's listener on the callback's handler.
 */
public class ClosedCallback implements CompletedCallback {
    public final WebSocketClientCallback callback;

    public ClosedCallback(WebSocketClientCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCompleted(final Exception ex) {
        callback.mHandler.post(new Runnable() {
            @Override
            public void run() {
                // listener is read when the post runs, so a listener cleared in the meantime is
                // skipped; ex is passed on unchanged, null included.
                if (callback.listener != null) callback.listener.closeed(ex);
            }
        });
    }
}
