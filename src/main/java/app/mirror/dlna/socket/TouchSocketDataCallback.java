package app.mirror.dlna.socket;

import android.util.Log;

import com.koushikdutta.async_obbetia.ByteBufferList;
import com.koushikdutta.async_obbetia.DataEmitter;
import com.koushikdutta.async_obbetia.callback.DataCallback;

/**
 * Binary data from the touch socket is only logged. The buffer is neither read nor recycled here.
 */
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
