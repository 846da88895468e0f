/*
 * Reacts to text from the touch WebSocket: only the exact message UNSUPPORTTV is acted on, and all
 * others are just logged.
 */
package app.mirror.dlna.socket;

import android.util.Log;

import com.koushikdutta.async.http.WebSocket;
import com.pelvalix.mirror.dlna.FMirror.FMirrorManager;

public class TouchSocketMessageCallback implements WebSocket.StringCallback {

    public final TouchConnectCallback touchCallback;

    public TouchSocketMessageCallback(TouchConnectCallback touchConnectCallback) {
        touchCallback = touchConnectCallback;
    }

    @Override
    public void onStringAvailable(String s) {
        Log.d(touchCallback.helper.TAG, " now Recv websocketTouchCallback String msg:" + s);
        if (s.equals("UNSUPPORTTV")) {
            if (touchCallback.helper.listener != null) {
                touchCallback.helper.listener.onError(10000, "编码器不支持");
            }
            // Mirroring is stopped through the manager singleton even when no listener is set to
            // receive code 10000.
            FMirrorManager.getInstance().stopFMirror();
        }
    }
}
