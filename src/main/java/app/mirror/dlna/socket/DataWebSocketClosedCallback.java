/*
 * Runs when the video data WebSocket completes, using state shared on dataCallback.helper. On
 * error it prints the trace, then reports 10002 to the listener if one is set and stops mirroring
 * through FMirrorManager. On every path it logs the socket and clears isFriendReady.
 */
package app.mirror.dlna.socket;

import android.util.Log;

import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.WebSocket;
import com.pelvalix.mirror.dlna.FMirror.FMirrorManager;
import app.common.debug.log.DebugLog;

/**
 * Close handler for the video data socket. Any close clears isFriendReady, so START and a new data
 * connection must pair up again.
 */
public class DataWebSocketClosedCallback implements CompletedCallback {

    public final DataWebSocketCallback dataCallback;
    public final WebSocket socket;

    public DataWebSocketClosedCallback(DataWebSocketCallback dataWebSocketCallback, WebSocket webSocket) {
        this.dataCallback = dataWebSocketCallback;
        this.socket = webSocket;
    }

    @Override
    public void onCompleted(Exception ex) {
        // An error close is reported as 10002 and stops mirroring. The catch repeats the log and
        // flag reset so they still run if those calls throw.
        if (ex != null) {
            try {
                Log.d(this.dataCallback.helper.TAG, "Data Closed error");
                ex.printStackTrace();
                // The listener is optional; mirroring is stopped whether or not one is set.
                if (dataCallback.helper.listener != null) {
                    dataCallback.helper.listener.onError(10002, ex.getMessage());
                }
                FMirrorManager.getInstance().stopFMirror();
            } catch (Throwable th) {
                String str = dataCallback.helper.TAG;
                DebugLog.logAppended(DebugLog.builder("Data Closed onCompleted:"), socket, str);
                dataCallback.helper.isFriendReady = false;
                throw th;
            }
        }
        // Shared by clean and error closes, so on a normal return the log line and the flag reset
        // each happen once.
        String str = dataCallback.helper.TAG;
        DebugLog.logAppended(DebugLog.builder("Data Closed onCompleted:"), socket, str);
        dataCallback.helper.isFriendReady = false;
    }
}
