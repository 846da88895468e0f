/*
 * Clears the helper's touch socket when that socket closes, whether or not an exception is given,
 * and logs the disconnect.
 */
package app.mirror.dlna.socket;

import android.util.Log;

import com.koushikdutta.async.callback.CompletedCallback;

public class TouchSocketClosedCallback implements CompletedCallback {

    public final TouchConnectCallback touchCallback;

    public TouchSocketClosedCallback(TouchConnectCallback touchConnectCallback) {
        touchCallback = touchConnectCallback;
    }

    @Override
    public void onCompleted(Exception e) {
        touchCallback.helper.webSocketTouch = null;
        Log.d(touchCallback.helper.TAG, "Disconnected");
    }
}
