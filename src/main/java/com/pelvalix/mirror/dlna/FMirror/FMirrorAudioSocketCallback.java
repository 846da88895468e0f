/*
 * Runs a WebSocket server for audio clients on one port and keeps the most recently connected
 * socket. createControlServer builds the server once, registering this object both as the handler
 * for connections at the root path and as the error callback. onConnected stores the socket,
 * notifies the listener, and attaches close, binary-data and string handlers that each receive
 * this object. When the server reports completion without an error, onCompleted calls
 * createControlServer again with the stored port, and that call does nothing while the server
 * field is already set.
 */
package com.pelvalix.mirror.dlna.FMirror;

import android.util.Log;

import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.WebSocket;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.pelvalix.mirror.dlna.interfaces.FMirrorAudioWebsocketRequestListener;

import app.outline.text.log.DebugLog;
import app.mirror.dlna.socket.AudioSocketClosedCallback;
import app.mirror.dlna.socket.AudioSocketDataSink;
import app.mirror.dlna.socket.AudioSocketStringCallback;

public class FMirrorAudioSocketCallback implements AsyncHttpServer.WebSocketRequestCallback, CompletedCallback{

    public String TAG = "FMirrorManager";
    public WebSocket mWebsocket;
    public AsyncHttpServer mAudioServer = null;
    public FMirrorAudioWebsocketRequestListener listener;
    public int port;

    /**
     * Only creates the object; nothing listens until createControlServer is called.
     */
    public static FMirrorAudioSocketCallback init(){
        return new FMirrorAudioSocketCallback();
    }

    public WebSocket getWebsocket(){
        return mWebsocket;
    }

    @Override
    public void onCompleted(Exception ex) {
        // An error is only logged, and no new server is tried.
        if (ex != null) {
            DebugLog.log("audio Server Listen err ", ex, TAG);
            return;
        }
        createControlServer(port);
    }

    public FMirrorAudioSocketCallback createControlServer(int port){
        this.port = port;
        // The null check makes repeated calls reuse the first server, so a later call with a
        // different port changes only the stored port.
        if (mAudioServer == null) {
            mAudioServer = new AsyncHttpServer();
            mAudioServer.websocket("/", null, this);
            mAudioServer.setErrorCallback(this);
            mAudioServer.listen(port);
            Log.d(TAG, "Control Server Listen");
        }

        return this;
    }

    @Override
    public void onConnected(final WebSocket webSocket, AsyncHttpServerRequest request) {
        DebugLog.log("New Audio data client: ", webSocket, TAG);
        // Each new connection replaces the stored socket, and the earlier socket is not closed
        // here.
        mWebsocket = webSocket;
        if(listener != null){
            listener.connectSuccess(webSocket);
        }
        webSocket.setClosedCallback(new AudioSocketClosedCallback(this));
        webSocket.setDataCallback(new AudioSocketDataSink(this));
        webSocket.setStringCallback(new AudioSocketStringCallback(this));
    }

    public FMirrorAudioSocketCallback setListener(FMirrorAudioWebsocketRequestListener listener){
        this.listener = listener;
        return this;
    }

    public void destory(){

    }

    private void stopAudioServer(){

    }
}
