/*
 * Completes the client connection for the touch WebSocket. On failure it reports code 10005 to the
 * listener. On success it keeps the socket in the helper, sends IP: with the local address, and
 * attaches text, data and close callbacks.
 */
package app.mirror.dlna.socket;

import android.util.Log;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;
import com.pelvalix.mirror.dlna.FMirror.FMirrorControlHelper;
import app.common.debug.log.DebugLog;

public class TouchConnectCallback implements AsyncHttpClient.WebSocketConnectCallback {

    public final FMirrorControlHelper helper;

    public TouchConnectCallback(FMirrorControlHelper fMirrorControlHelper) {
        helper = fMirrorControlHelper;
    }

    @Override
    public void onCompleted(Exception e, WebSocket webSocket) {
        if (e != null) {
            e.printStackTrace();
            if (helper.listener != null) {
                helper.listener.onError(10005, "不支持反向投屏");
                return;
            }
            return;
        }
        // The socket is stored before the localIp check. With no local IP it is kept, but nothing
        // is sent and no callbacks are attached, including the one that clears this field on
        // close.
        helper.webSocketTouch = webSocket;
        Log.d(helper.TAG, DebugLog.builder("Connection OK:").append(helper.address).toString());
        if (helper.localIp == null) {
            return;
        }
        Log.d(helper.TAG, DebugLog.builder("send ip :").append(helper.localIp).toString());
        webSocket.send("IP:" + helper.localIp);
        webSocket.setStringCallback(new TouchSocketMessageCallback(TouchConnectCallback.this));
        webSocket.setDataCallback(new TouchSocketDataCallback(TouchConnectCallback.this));
        webSocket.setClosedCallback(new TouchSocketClosedCallback(TouchConnectCallback.this));
    }
}
