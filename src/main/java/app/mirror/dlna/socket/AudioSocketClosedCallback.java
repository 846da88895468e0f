/*
 * Handles the end of the audio websocket. Any error goes to the registered listener's onError, and
 * the listener is then always told to close.
 */
package app.mirror.dlna.socket;

import android.util.Log;

import com.koushikdutta.async.callback.CompletedCallback;
import com.pelvalix.mirror.dlna.FMirror.FMirrorAudioSocketCallback;
import com.pelvalix.mirror.dlna.interfaces.FMirrorWebsocketRequestListener;

/**
 * 连接断开时的处理
 *
 */
public class AudioSocketClosedCallback implements CompletedCallback {
    public final FMirrorAudioSocketCallback audioSocketCallback;

    public AudioSocketClosedCallback(FMirrorAudioSocketCallback audioSocketCallback) {
        this.audioSocketCallback = audioSocketCallback;
    }

    @Override
    public void onCompleted(Exception ex) {
        // The close sits in finally, so it still runs if onError throws. The listener is read
        // again there and null-checked a second time.
        try {
            if (ex != null) {
                Log.d(audioSocketCallback.TAG, "Auido Closed error");
                if(audioSocketCallback.listener != null)
                    audioSocketCallback.listener.onError(ex);
                ex.printStackTrace();
            }
        } finally {
            Log.d(audioSocketCallback.TAG, "Auido Closed onCompleted:");
            FMirrorWebsocketRequestListener listener = audioSocketCallback.listener;
            if(listener != null)
                listener.close();
        }
    }
}
