/*
 * Discards all binary data arriving on the audio websocket by recycling each buffer list as soon
 * as it arrives.
 */
package app.mirror.dlna.socket;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.DataCallback;
import com.pelvalix.mirror.dlna.FMirror.FMirrorAudioSocketCallback;

/**
 * 将接受到的数据回收
 *
 */
public class AudioSocketDataSink implements DataCallback {
    public AudioSocketDataSink(FMirrorAudioSocketCallback audioSocketCallback) {
    }

    @Override
    public void onDataAvailable(DataEmitter emitter, ByteBufferList bb) {
        bb.recycle();
    }
}
