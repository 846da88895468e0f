/*
 * Socket callback for the reverse-mirror manager's WebSocket client. A close is logged under the
 * manager's tag, an error prints its stack trace, and a success is logged without reading the
 * message.
 */
package app.dlna.device;

import android.util.Log;

import com.koushikdutta.async.http.WebSocket;
import com.pelvalix.mirror.dlna.manager.ReverseMirrorManager;
import com.pelvalix.mirror.dlna.screenrecoder.manager.MirWebSocketClientControlCallback;

public class MirrorSocketCallback implements MirWebSocketClientControlCallback.SocketCallback {

    public final ReverseMirrorManager reverseMirrorManager;

    public MirrorSocketCallback(ReverseMirrorManager reverseMirrorManager) {
        this.reverseMirrorManager = reverseMirrorManager;
    }

    @Override
    public void onClose() {
        Log.d(reverseMirrorManager.TAG, "Disconnected");
    }

    @Override
    public void onError(Exception exception) {
        exception.printStackTrace();
    }

    @Override
    public void onSend(WebSocket webSocket) {
        throw null;
    }

    @Override
    public void onSuccess(String message, WebSocket webSocket) {
        // The message text and the socket are both ignored; only the arrival is logged.
        Log.d(reverseMirrorManager.TAG, "Connection OK: ");
    }
}
