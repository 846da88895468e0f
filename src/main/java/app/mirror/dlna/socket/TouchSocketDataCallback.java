/*
 * Logs that binary data arrived on the touch WebSocket; the frame content is not read, and the
 * helper is used only for its log tag.
 */
package app.mirror.dlna.socket;

import android.util.Log;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.DataCallback;

public class TouchSocketDataCallback implements DataCallback {

    public final TouchConnectCallback touchCallback;

    public TouchSocketDataCallback(TouchConnectCallback touchConnectCallback) {
        touchCallback = touchConnectCallback;
    }

    @Override
    public void onDataAvailable(DataEmitter dataEmitter, ByteBufferList byteBufferList) {
        Log.e(touchCallback.helper.TAG, "onDataAvailable: ");
    }
}
