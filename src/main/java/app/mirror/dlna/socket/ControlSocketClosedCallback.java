/*
 * When the decoder's control socket closes, prints any error, clears mControlSocket and stops the
 * mirroring server.
 */
package app.mirror.dlna.socket;

import android.util.Log;

import com.koushikdutta.async.callback.CompletedCallback;
import com.pelvalix.mirror.dlna.FMirror.PlayerDecoder;

public class ControlSocketClosedCallback implements CompletedCallback {
    public final PlayerDecoder decoder;

    public ControlSocketClosedCallback(PlayerDecoder decoder) {
        this.decoder = decoder;
    }

    @Override
    public void onCompleted(Exception e) {
        // The cleanup is in finally, so the reference is cleared and MirServerStop runs whether or
        // not an exception was reported.
        try {
            if (e != null)
                e.printStackTrace();
        } finally {
            Log.d(decoder.TAG, "control socket closed");
            decoder.mControlSocket = null;
            decoder.MirServerStop();
        }
    }
}
