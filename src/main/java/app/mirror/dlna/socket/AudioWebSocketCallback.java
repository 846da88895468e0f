/*
 * Accepts a client on the audio WebSocket server: the socket is handed to the helper, then
 * per-socket callbacks are attached for closing, binary data and text.
 */
package app.mirror.dlna.socket;

import android.util.Log;

import com.koushikdutta.async.http.WebSocket;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.pelvalix.mirror.dlna.FMirror.FMirrorControlHelper;

public class AudioWebSocketCallback implements AsyncHttpServer.WebSocketRequestCallback {

    public final FMirrorControlHelper helper;

    public AudioWebSocketCallback(FMirrorControlHelper fMirrorControlHelper) {
        helper = fMirrorControlHelper;
    }

    @Override
    public void onConnected(WebSocket webSocket, AsyncHttpServerRequest asyncHttpServerRequest) {
        helper.SetAudioSocket(webSocket);
        Log.d(helper.TAG, "New Audio data client: " + webSocket);

        // Each callback gets this instance so it can reach the shared helper, and the closed
        // callback also keeps the socket it was made for.
        webSocket.setClosedCallback(new AudioWebSocketClosedCallback(AudioWebSocketCallback.this, webSocket));
        webSocket.setDataCallback(new AudioSocketDataCallback(AudioWebSocketCallback.this));
        webSocket.setStringCallback(new AudioSocketMessageCallback(AudioWebSocketCallback.this));
    }
}
