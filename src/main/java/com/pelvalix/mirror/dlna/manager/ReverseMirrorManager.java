package com.pelvalix.mirror.dlna.manager;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.pelvalix.mirror.dlna.screenrecoder.manager.MirClientState;
import com.pelvalix.mirror.dlna.screenrecoder.manager.MirWebSocketClientControlCallback;

import app.dlna.device.MirrorSocketCallback;

/**
 * @desc: 反向投屏
 */
public class ReverseMirrorManager {
    public String TAG = "ReverseMirrorManager";

    public static ReverseMirrorManager instance;
    /**
     * Created once per manager and handed to the control callback on each connection.
     */
    public MirWebSocketClientControlCallback.SocketCallback socketCallback = new MirrorSocketCallback(this);

    public static ReverseMirrorManager getInstance() {
        if (instance == null) {
            instance = new ReverseMirrorManager();
        }
        return instance;
    }


    private void setSocketListener(String serverIp, long port) {
        MirClientState.getInstance().setServerIp(serverIp);
        String url = "ws://" + serverIp + ":" + port;
        // A null protocol requests no subprotocol, and the connect runs asynchronously.
        AsyncHttpClient.getDefaultInstance().websocket(url, (String) null, MirWebSocketClientControlCallback.getInstance(socketCallback));
    }


    public void startReverseMirror(String serverIp, long port) {
        setSocketListener(serverIp, port);
    }
}
