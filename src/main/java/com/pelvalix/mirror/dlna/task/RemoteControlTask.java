/*
 * Keeps one shared long connection for remote-control key presses and passes replies to a
 * RemoteControlListener. getInstance lazily creates the single instance. isConnect is set by
 * onConnectSuccess and cleared by onError and closeed. sendKey either sends immediately or stores
 * the key in cmd and opens a connection. onConnectSuccess then sends that pending key once and
 * clears it. The connection address comes from DLNASocketManager.getConnectIp.
 */
package com.pelvalix.mirror.dlna.task;

import android.content.Context;

import com.pelvalix.mirror.dlna.interfaces.IDeviceConnectListener;
import com.pelvalix.mirror.dlna.manager.DLNASocketManager;

/**
 * 遥控器模块
 */
public class RemoteControlTask extends BaseDLNATask {

    public static RemoteControlTask instance;

    public IDeviceConnectListener.RemoteControlListener listener;

    public String cmd;

    /**
     * True only between a successful connect and the next error or close; sendKey relies on it to
     * choose between sending and reconnecting.
     */
    public boolean isConnect = false;

    /**
     * Lazy creation with no locking, so the single-instance guarantee holds only when it is called
     * from one thread.
     */
    public static RemoteControlTask getInstance() {
        if (instance == null) instance = new RemoteControlTask();
        return instance;
    }

    @Override
    public String getCmd() {
        return cmd;
    }

    @Override
    public void onConnectSuccess() {
        isConnect = true;
        // a key given by sendKey while not connected goes out on the new connection
        if (cmd != null) {
            getSocket().send(cmd);
            cmd = null;
        }
    }

    @Override
    public void onError(Exception e) {
        isConnect = false;
        // Drops any pending key, so it is not sent on a later connection.
        cmd = null;
        if (listener != null) listener.remoteControlError(e);
    }

    @Override
    public void onCmdRecv(String recv) {
        if (listener != null) listener.remoteControl(recv);
    }

    @Override
    public void closeed(Exception e) {
        // Leaves cmd untouched; the next sendKey reconnects because isConnect is false.
        isConnect = false;
    }

    public void connect(Context context) {
        createLongConnect(DLNASocketManager.getInstance(context).getConnectIp());
    }

    /**
     * The port is set before createLongConnect so that this connection uses it.
     */
    public void connect(Context context,int port) {
        setPort(port);
        createLongConnect(DLNASocketManager.getInstance(context).getConnectIp());
    }

    /**
     * When not connected, this call starts a long connection and cmd is sent once it is connected.
     */
    public void sendKey(Context context, String cmd){
        // While not connected, a second sendKey overwrites cmd, so only the latest key is sent by
        // onConnectSuccess.
        if(!isConnect || getSocket() == null){
            this.cmd = cmd;
            createLongConnect(DLNASocketManager.getInstance(context).getConnectIp());
        } else {
            getSocket().send(cmd);
        }
    }

    public void setRemoteControListener(IDeviceConnectListener.RemoteControlListener listener) {
        this.listener = listener;
    }
}
