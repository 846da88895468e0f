/*
 * Implements the audio websocket request callbacks with empty bodies. Connection success, errors
 * and close all return without touching the manager.
 */
package app.mirror.dlna.socket;

import com.koushikdutta.async.http.WebSocket;
import com.pelvalix.mirror.dlna.FMirror.FMirrorManager;
import com.pelvalix.mirror.dlna.interfaces.FMirrorAudioWebsocketRequestListener;

/**
 * 发送websocket请求的回调
 *
 */
public class AudioWebsocketListener implements FMirrorAudioWebsocketRequestListener {
    public AudioWebsocketListener(FMirrorManager manager) {

    }

    @Override
    public void connectSuccess(WebSocket mWebSocketAudio) {
    }

    @Override
    public void onError(Exception e) {

    }

    @Override
    public void close() {

    }
}
