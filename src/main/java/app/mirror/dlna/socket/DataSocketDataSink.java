/*
 * Discards all binary data arriving on the data websocket by recycling each buffer list as soon as
 * it arrives.
 */
package app.mirror.dlna.socket;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.DataCallback;
import com.pelvalix.mirror.dlna.FMirror.FMirrorDataSocketCallback;

/**
 * 将接受到的数据回收
 *
 */
public class DataSocketDataSink implements DataCallback {
    public DataSocketDataSink(FMirrorDataSocketCallback dataSocketCallback) {
    }

    @Override
    public void onDataAvailable(DataEmitter emitter, ByteBufferList bb) {
        bb.recycle();
    }
}
