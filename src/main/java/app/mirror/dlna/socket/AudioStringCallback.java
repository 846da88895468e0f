/*
 * Logs text messages arriving on the decoder's audio stream under the decoder's tag and does
 * nothing else with them.
 */
package app.mirror.dlna.socket;

import com.koushikdutta.async.http.WebSocket;
import com.pelvalix.mirror.dlna.FMirror.PlayerDecoder;

import app.mirror.util.DebugLog;

public class AudioStringCallback implements WebSocket.StringCallback {
    public final PlayerDecoder decoder;

    public AudioStringCallback(PlayerDecoder decoder) {
        this.decoder = decoder;
    }

    @Override
    public void onStringAvailable(String s) {
        DebugLog.logWithText("Recv Audio String msg:", s, decoder.TAG);
    }
}
