/*
 * Receives text messages on the audio websocket and only passes them to DebugLog under the owning
 * callback's tag, whatever their content.
 */
package app.mirror.dlna.socket;

import com.koushikdutta.async.http.WebSocket;
import com.pelvalix.mirror.dlna.FMirror.FMirrorAudioSocketCallback;

import app.mirror.util.DebugLog;

/**
 * audio连接对String回调的处理
 *
 */
public class AudioSocketStringCallback implements WebSocket.StringCallback {
    public final FMirrorAudioSocketCallback audioSocketCallback;

    public AudioSocketStringCallback(FMirrorAudioSocketCallback audioSocketCallback) {
        this.audioSocketCallback = audioSocketCallback;
    }

    @Override
    public void onStringAvailable(String str) {
        DebugLog.logWithText("Recv Auido String msg:", str, audioSocketCallback.TAG);
    }
}
