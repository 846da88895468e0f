/*
 * Tears down and rebuilds the audio WebSocket server held in the shared helper when the server
 * reports completion. Any running server is stopped and dropped first. An error is only logged,
 * while a clean completion creates a new server on the helper's audio port with the helper's
 * existing socket and error callbacks.
 */
package app.mirror.dlna.socket;

import android.util.Log;

import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.pelvalix.mirror.dlna.FMirror.FMirrorControlHelper;
import app.common.debug.log.DebugLog;

public class AudioServerRetryCallback implements CompletedCallback {

    public final FMirrorControlHelper helper;

    public AudioServerRetryCallback(FMirrorControlHelper fMirrorControlHelper) {
        helper = fMirrorControlHelper;
    }

    @Override
    public void onCompleted(Exception ex) {
        // Stopping and clearing the field first means the restart below always begins from an
        // empty field.
        if (helper.mAudioServer != null) {
            helper.mAudioServer.stop();
            helper.mAudioServer = null;
        }
        if (ex != null) {
            DebugLog.logJoined("Audio Server Listen err ", ex, helper.TAG);
        } else {
            if (helper.mAudioServer == null) {
                // restart the audio websocket server
                helper.mAudioServer = new AsyncHttpServer();
                helper.mAudioServer.websocket("/", null, helper.AudiosocketCallback);
                helper.mAudioServer.setErrorCallback(helper.mAudioCallback);
                helper.mAudioServer.listen(helper.mAudioPort);
                Log.d(helper.TAG, "Audio Server retry Listen");
            }
        }
    }
}
