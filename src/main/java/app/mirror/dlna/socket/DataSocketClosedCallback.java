/*
 * Handles the end of the data websocket. Any error goes to the registered listener's onError, and
 * the listener is then always told to close.
 */
package app.mirror.dlna.socket;

import android.util.Log;

import com.koushikdutta.async.callback.CompletedCallback;
import com.pelvalix.mirror.dlna.FMirror.FMirrorDataSocketCallback;
import com.pelvalix.mirror.dlna.interfaces.FMirrorWebsocketRequestListener;

/**
 * 连接断开时的处理
 *
 */
public class DataSocketClosedCallback implements CompletedCallback {
    public final FMirrorDataSocketCallback dataSocketCallback;

    public DataSocketClosedCallback(FMirrorDataSocketCallback dataSocketCallback) {
        this.dataSocketCallback = dataSocketCallback;
    }

    @Override
    public void onCompleted(Exception ex) {
        // The close is in finally, so it runs even if onError throws. The listener is read again
        // there and null-checked once more.
        try {
            if (ex != null) {
                Log.d(dataSocketCallback.TAG, "Data Closed error");
                if (dataSocketCallback.listener != null)
                    dataSocketCallback.listener.onError(ex);
                ex.printStackTrace();
            }
        } finally {
            Log.d(dataSocketCallback.TAG, "Data Closed onCompleted:");
            FMirrorWebsocketRequestListener listener = dataSocketCallback.listener;
            if (listener != null)
                listener.close();
        }
    }
}
