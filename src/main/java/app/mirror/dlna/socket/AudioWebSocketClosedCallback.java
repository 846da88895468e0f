/*
 * Handles the end of the audio WebSocket. It takes its log tag from the audio callback's helper,
 * prints the stack trace first when the close carries an error, and then logs the closed socket.
 */
package app.mirror.dlna.socket;

import android.util.Log;

import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.WebSocket;
import app.common.debug.log.DebugLog;

/**
 * Close handler for the audio socket. Unlike control and data, an error here is only printed. It
 * makes no listener call, stops nothing and leaves isFriendReady unchanged.
 */
public class AudioWebSocketClosedCallback implements CompletedCallback {

    public final AudioWebSocketCallback audioCallback;
    public final WebSocket socket;

    public AudioWebSocketClosedCallback(AudioWebSocketCallback audioWebSocketCallback, WebSocket webSocket) {
        this.audioCallback = audioWebSocketCallback;
        this.socket = webSocket;
    }

    @Override
    public void onCompleted(Exception ex) {
        if (ex != null) {
            // The catch logs the socket and rethrows, so the closing log line still runs if
            // printing the error throws, and the throwable propagates unchanged.
            try {
                Log.d(audioCallback.helper.TAG, "Auido Closed error");
                ex.printStackTrace();
            } catch (Throwable th) {
                String str = audioCallback.helper.TAG;
                DebugLog.logAppended(DebugLog.builder("Auido Closed onCompleted:"), socket, str);
                throw th;
            }
        }
        // Reached after both clean and error closes, so each normal return logs the socket once.
        String str = audioCallback.helper.TAG;
        DebugLog.logAppended(DebugLog.builder("Auido Closed onCompleted:"), socket, str);
    }
}
