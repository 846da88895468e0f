/*
 * Requests basic TV information and passes each reply to a GetTvInfoListener unparsed. Either
 * setTvInfoListener overload starts the connection and stores the command. The four-argument
 * overload also passes a package name to createConnect. This task does not close the socket after
 * a reply, and ignores close events.
 */
package com.pelvalix.mirror.dlna.task;

import com.pelvalix.mirror.dlna.interfaces.IDeviceConnectListener;

/**
 * 获取tv基本信息
 */
public class GetTvInfoDLNATask extends BaseDLNATask {

    public IDeviceConnectListener.GetTvInfoListener listener;

    public String cmd;

    @Override
    public String getCmd() {
        return cmd;
    }

    @Override
    public void onConnectSuccess() {

    }

    @Override
    public void onCmdRecv(String recv) {
        // The raw reply is forwarded as is, with no JSON check. Every reply received triggers
        // onGetTvInfo, because the socket is not closed here.
        if (listener != null) listener.onGetTvInfo(recv);
    }

    /**
     * Unlike the other tasks, a close never reaches the listener, even with an exception.
     */
    @Override
    public void closeed(Exception e) {
    }

    @Override
    public void onError(Exception e) {
        if (listener != null) listener.onGetTvInfoError(e);
    }

    public void setTvInfoListener(String ip, String getTvInfo, IDeviceConnectListener.GetTvInfoListener listener) {
        createConnect(ip);
        this.listener = listener;
        this.cmd = getTvInfo;
    }

    /**
     * Same as the three-argument form, but the package name is handed to createConnect along with
     * the address.
     */
    public void setTvInfoListener(String ip, String getTvInfo, String packageName, IDeviceConnectListener.GetTvInfoListener listener) {
        createConnect(ip,packageName);
        this.listener = listener;
        this.cmd = getTvInfo;
    }
}
