/*
 * Reacts to the data websocket. Once connected it sends a START message with the manager's remote
 * address, and on close it marks the peer not ready. Errors are ignored.
 */
package app.mirror.dlna.socket;

import com.koushikdutta.async.http.WebSocket;
import com.pelvalix.mirror.dlna.FMirror.FMirrorManager;
import com.pelvalix.mirror.dlna.interfaces.FMirrorDataWebsocketRequestListener;

public class DataWebsocketListener implements FMirrorDataWebsocketRequestListener {
    public final FMirrorManager manager;

    public DataWebsocketListener(FMirrorManager manager) {
        this.manager = manager;
    }

    @Override
    public void connectSuccess(WebSocket mWebSocketData) {
        // remoteIp is read from manager state, which the control listener's sendStart sets.
        manager.sendMessage("START:" + manager.remoteIp);
    }

    @Override
    public void onError(Exception e) {

    }

    @Override
    public void close() {
        manager.isFriendReady = false;
    }
}
