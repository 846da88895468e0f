/*
 * Accepts the video data client: its socket goes to the helper, close, binary and text callbacks
 * are attached, and then it completes its half of the start handshake shared with the control
 * channel.
 */
package app.mirror.dlna.socket;

import android.util.Log;

import com.koushikdutta.async.http.WebSocket;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.pelvalix.mirror.dlna.FMirror.FMirrorControlHelper;
import app.common.debug.log.DebugLog;

public class DataWebSocketCallback implements AsyncHttpServer.WebSocketRequestCallback {

    public final FMirrorControlHelper helper;

    public DataWebSocketCallback(FMirrorControlHelper fMirrorControlHelper) {
        helper = fMirrorControlHelper;
    }

    @Override
    public void onConnected(WebSocket webSocket, AsyncHttpServerRequest asyncHttpServerRequest) {
        helper.SetDataSocket(webSocket);
        DebugLog.logJoined("New Video data client: ", webSocket, helper.TAG);
        // Set before the pairing below: a player started there takes this socket's callbacks over.
        webSocket.setClosedCallback(new DataWebSocketClosedCallback(DataWebSocketCallback.this, webSocket));
        webSocket.setDataCallback(new DataSocketDataCallback(DataWebSocketCallback.this));
        webSocket.setStringCallback(new DataSocketMessageCallback(DataWebSocketCallback.this));

        Log.e(helper.TAG, "onConnected: " + helper.isFriendReady + " msg : START:" + helper.mRemoteIp);
        // The flag is shared with START handling on the control socket. If START already arrived,
        // START:remoteIp is sent and the flag is cleared; otherwise this connection sets the flag
        // and waits for START.
        if (helper.isFriendReady) {
            helper.onSendBdMsg("START:" + helper.mRemoteIp);
            helper.isFriendReady = false;
        } else {
            helper.isFriendReady = true;
        }
    }
}
