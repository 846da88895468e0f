/*
 * Drops binary frames that arrive on the audio WebSocket, and ignores the constructor argument.
 */
package app.mirror.dlna.socket;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.DataCallback;

public class AudioSocketDataCallback implements DataCallback {

    public AudioSocketDataCallback(AudioWebSocketCallback audioWebSocketCallback) {
    }

    @Override
    public void onDataAvailable(DataEmitter dataEmitter, ByteBufferList byteBufferList) {
        // Recycling hands the buffers back to the library's pool without reading them.
        byteBufferList.recycle();
    }
}
