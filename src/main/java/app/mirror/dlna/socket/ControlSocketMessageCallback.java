/*
 * Dispatches text commands from a control WebSocket to the listener of the owning socket callback,
 * with one branch each for CheckVersion, ServerVersion, START and bye. Apart from the version
 * reply, all responses and state changes are left to the listener.
 */
package app.mirror.dlna.socket;

import android.util.Log;

import com.koushikdutta.async.http.WebSocket;
import com.pelvalix.mirror.dlna.FMirror.FMirrorControlSocketCallback;
import app.common.debug.log.DebugLog;

public class ControlSocketMessageCallback implements WebSocket.StringCallback {

    public final FMirrorControlSocketCallback callback;
    public final WebSocket socket;

    public ControlSocketMessageCallback(FMirrorControlSocketCallback fMirrorControlSocketCallback, WebSocket webSocket) {
        this.callback = fMirrorControlSocketCallback;
        this.socket = webSocket;
    }

    @Override
    public void onStringAvailable(String str) {
        Log.d(callback.TAG, "now Recv control String msg: " + str);
        // The client version is only logged, and the reply with a fixed server version and a
        // trailing 1 is sent even when no listener is set.
        if (str.startsWith("CheckVersion")) {
            String[] versionParts = str.split(":");
            if (versionParts.length > 1) {
                DebugLog.logConcat("ClientVersion:", versionParts[1], callback.TAG);
            }
            if (callback.listener != null) {
                callback.listener.sendCheckVersion(socket);
            }
            socket.send("ServerVersion:" + "10.0.0.47" + ":" + "1");
        } else if (str.startsWith("ServerVersion:")) {
            if (callback.listener != null) {
                callback.listener.sendServerVersion(socket);
            }
        } else if (str.startsWith("START")) {
            // START:host:codec is split on colons. For example, START:h:7 gives host h and codec
            // 7, while fewer than three fields or a non-numeric codec is logged and ignored.
            String[] startParts = str.split(":");
            if (startParts.length < 3) {
                Log.w(callback.TAG, "Malformed START msg: " + str);
                return;
            }
            int codecType;
            try {
                codecType = Integer.parseInt(startParts[2].trim());
            } catch (NumberFormatException e) {
                Log.w(callback.TAG, "Malformed START msg: " + str);
                return;
            }
            if (callback.listener != null) {
                callback.listener.sendStart(str, startParts[1], codecType);
            }
        } else if (str.equals("bye")) {
            Log.d(callback.TAG, "Recv control bye msg, close socket");
            if (callback.listener != null) {
                callback.listener.sendBye(socket);
            }
        }
    }
}
