/*
 * Sends text commands to the receiver over the control WebSocket held in MirClientState. The
 * socket is looked up on every send, so messages follow whichever socket is current. With no
 * socket nothing is sent, and an IllegalStateException from send is printed and dropped. Integer
 * codes build size messages from the stored width and height.
 */
package com.pelvalix.mirror.dlna.screenrecoder.manager;

import com.koushikdutta.async.http.WebSocket;

public class MirClientSendMessage {
    /**
     * String commands are sent verbatim. The two integer values select a size message in
     * sendMsg(int).
     */
    public interface TYPE {
        String MSG_SEND_ENABLE_SYNC = "enableSync";
        String MSG_SEND_DISABLE_SYNC = "disableSync";
        String MSG_SEND_BYE = "bye";
        String MSG_SEND_STOP = "stop";
        String MSG_SEND_LIVE = "live";

        int MSG_SEND_WH = 0;
        int MSG_SEND_ROTION_WH = 1;
    }

    public final String TAG = "MirClient";

    public static MirClientSendMessage instance;
    public WebSocket mControlWebSocket;

    public static MirClientSendMessage getInstance() {
        if (instance == null) {
            instance = new MirClientSendMessage();
        }
        return instance;
    }

    public MirClientSendMessage() {

    }

    public void sendMsg(String msgCode) {
        mControlWebSocket = MirClientState.getInstance().getmControlWebSocket();
        if (mControlWebSocket != null) {
            try {
                mControlWebSocket.send(msgCode);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public void sendMsg(int type) {
        // Codes other than 0 and 1 send nothing.
        if (type == TYPE.MSG_SEND_WH) {
            sendWH();
        } else if (type == TYPE.MSG_SEND_ROTION_WH) {
            sendRotionWH();
        }
    }

    private void sendWH() {
        // A width of 1080 and height of 1920 give "sethw:1080x1920". The rotation variant differs
        // only by its "rotationsethw:" prefix.
        sendMsg("sethw:" + MirClientState.getInstance().getScreenWidth() + "x" + MirClientState.getInstance().getScreenHeight());
    }

    private void sendRotionWH() {
        sendMsg("rotationsethw:" + MirClientState.getInstance().getScreenWidth() + "x" + MirClientState.getInstance().getScreenHeight());
    }
}
