/*
 * Runs when the control WebSocket completes. On error it reports to the helper's listener and
 * stops the mirror session through FMirrorManager. On every path it logs the socket and clears
 * isFriendReady. The state it touches is shared through controlCallback.helper: TAG, listener and
 * isFriendReady.
 */
package app.mirror.dlna.socket;

import android.util.Log;

import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.WebSocket;
import com.pelvalix.mirror.dlna.FMirror.FMirrorManager;
import app.common.debug.log.DebugLog;

/**
 * Close handler for the control socket. On every close, error or not, the close is logged and
 * isFriendReady is cleared.
 */
public class ControlWebSocketClosedCallback implements CompletedCallback {

    public final ControlWebSocketCallback controlCallback;
    public final WebSocket socket;

    public ControlWebSocketClosedCallback(ControlWebSocketCallback controlWebSocketCallback, WebSocket webSocket) {
        this.controlCallback = controlWebSocketCallback;
        this.socket = webSocket;
    }

    @Override
    public void onCompleted(Exception ex) {
        // An error close is reported as 10002 and stops mirroring. The catch repeats the log and
        // flag reset so they still run if those calls throw.
        if (ex != null) {
            try {
                Log.d(controlCallback.helper.TAG, "Control Closed error");
                // The listener may be unset; mirroring is still stopped without it.
                if (controlCallback.helper.listener != null) {
                    controlCallback.helper.listener.onError(10002, ex.getMessage());
                }
                FMirrorManager.getInstance().stopFMirror();
                ex.printStackTrace();
            } catch (Throwable th) {
                String str = controlCallback.helper.TAG;
                DebugLog.logAppended(DebugLog.builder("Control Closed onCompleted:"), socket, str);
                controlCallback.helper.isFriendReady = false;
                throw th;
            }
        }
        // Runs after both clean and error closes, so isFriendReady is cleared on every close and
        // the helper does not treat the peer as ready once its control link is gone.
        String str = controlCallback.helper.TAG;
        DebugLog.logAppended(DebugLog.builder("Control Closed onCompleted:"), socket, str);
        controlCallback.helper.isFriendReady = false;
    }
}
