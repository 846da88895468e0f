/*
 * Receives text messages on the data websocket and only passes them to DebugLog under the owning
 * callback's tag, regardless of content.
 */
package app.mirror.dlna.socket;

import com.koushikdutta.async.http.WebSocket;
import com.pelvalix.mirror.dlna.FMirror.FMirrorDataSocketCallback;

import app.mirror.util.DebugLog;

/**
 * data连接对String回调的处理
 *
 */
public class DataSocketStringCallback implements WebSocket.StringCallback {
    public final FMirrorDataSocketCallback dataSocketCallback;

    public DataSocketStringCallback(FMirrorDataSocketCallback dataSocketCallback) {
        this.dataSocketCallback = dataSocketCallback;
    }

    @Override
    public void onStringAvailable(String str) {
        DebugLog.logWithText("Recv data String msg:", str, dataSocketCallback.TAG);
    }
}
