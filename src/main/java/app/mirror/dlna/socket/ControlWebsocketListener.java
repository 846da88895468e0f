/*
 * Supplies the manager's control websocket callbacks. Handshake messages are built from manager
 * state, and a start request stores the peer's address and codec type before forwarding its
 * message. A bye closes the socket, close marks the peer not ready, and success and errors do
 * nothing.
 */
package app.mirror.dlna.socket;

import android.util.Log;

import com.koushikdutta.async.http.WebSocket;
import com.pelvalix.mirror.dlna.FMirror.FMirrorManager;
import com.pelvalix.mirror.dlna.interfaces.FMirrorControlWebsocketRequestListener;
import com.pelvalix.mirror.dlna.screenrecoder.manager.MirClientUtil;

/**
 * 发送websocket请求的回调
 *
 */
public class ControlWebsocketListener implements FMirrorControlWebsocketRequestListener {
    public final FMirrorManager manager;

    public ControlWebsocketListener(FMirrorManager manager) {
        this.manager = manager;
    }

    @Override
    public void connectSuccess(WebSocket mWebSocketControl) {
        //连接控制Socket成功
    }

    /**
     * Sends "START:", this device's local IP, a colon and the manager's codec support type.
     */
    @Override
    public void sendServerVersion(WebSocket websocket) {
        //发送服务端版本号
        websocket.send("START:" + MirClientUtil.getLocalIp(manager.mContext) + ":" + manager.encoderCodecSupportType);
    }

    @Override
    public void sendCheckVersion(WebSocket websocket) {
        // The version and the codec type are appended back to back after "ServerVersion:".
        websocket.send("ServerVersion:" + manager.mirServerVersion + manager.encoderCodecSupportType);
    }

    @Override
    public void sendStart(String msg, String remoteIp, int type) {
        // The address and type are stored before sendMessage, so later messages built from them,
        // such as the data channel's START, use the new values.
        manager.remoteIp = remoteIp;
        manager.encoderCodecSupportType = type;
        manager.sendMessage(msg);
    }

    @Override
    public void sendBye(WebSocket websocket) {
        //退出消息结束
        Log.d(manager.TAG, "Recv control bye msg, close socket");
        if (websocket != null) {
            websocket.close();
        }
    }

    @Override
    public void onError(Exception e) {

    }

    @Override
    public void close() {
        manager.isFriendReady = false;
    }
}
