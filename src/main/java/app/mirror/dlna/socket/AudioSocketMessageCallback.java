/*
 * Logs each text frame received on the audio WebSocket under the helper's tag, reached through the
 * owning connection callback; the text is not otherwise acted on.
 */
package app.mirror.dlna.socket;

import com.koushikdutta.async.http.WebSocket;
import app.common.debug.log.DebugLog;

public class AudioSocketMessageCallback implements WebSocket.StringCallback {

    public final AudioWebSocketCallback audioCallback;

    public AudioSocketMessageCallback(AudioWebSocketCallback audioWebSocketCallback) {
        this.audioCallback = audioWebSocketCallback;
    }

    @Override
    public void onStringAvailable(String str) {
        DebugLog.logConcat("Recv Auido String msg:", str, audioCallback.helper.TAG);
    }
}
