/*
 * Discards the binary frames that arrive on the callback's socket.
 */
package d.f.a.a.h;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.pelvalix.mirror.dlna.task.WebSocketClientCallback;

/**
 * The command channel carries text only: binary data is read and dropped.
 */
public class DataCallback implements com.koushikdutta.async.callback.DataCallback {
    /**
     * callback is what WebSocketClientCallback passes; nothing here needs it.
     */
    public DataCallback(WebSocketClientCallback callback) {
    }

    @Override
    public void onDataAvailable(DataEmitter emitter, ByteBufferList bb) {
        // recycle empties bb and returns its buffers to the pool, so the data counts as consumed.
        bb.recycle();
    }
}
