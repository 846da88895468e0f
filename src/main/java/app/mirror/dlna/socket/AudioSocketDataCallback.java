package app.mirror.dlna.socket;

import com.koushikdutta.async_obbetia.ByteBufferList;
import com.koushikdutta.async_obbetia.DataEmitter;
import com.koushikdutta.async_obbetia.callback.DataCallback;

/**
 * Binary frames on the audio socket are discarded. Each buffer is recycled at once.
 */
public class AudioSocketDataCallback implements DataCallback {

    public AudioSocketDataCallback(AudioWebSocketCallback audioWebSocketCallback) {
    }

    @Override
    public void onDataAvailable(DataEmitter dataEmitter, ByteBufferList byteBufferList) {
        byteBufferList.recycle();
    }
}
