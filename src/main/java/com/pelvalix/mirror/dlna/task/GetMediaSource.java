/*
 * Requests a device's media source over one short connection and hands the first reply to
 * onMediaSource as raw text, with no parsing or validation, then closes the socket. Connection
 * errors and closes carrying an exception go to onMediaSourceError; a clean close is silent.
 */
package com.pelvalix.mirror.dlna.task;

import com.pelvalix.mirror.dlna.interfaces.IDeviceConnectListener;

public class GetMediaSource extends BaseDLNATask {
    public String cmd;
    public IDeviceConnectListener.GetTvMediaSourceListener listener;

    @Override
    public void onConnectSuccess() {

    }

    @Override
    public String getCmd() {
        return cmd;
    }

    @Override
    public void onCmdRecv(String data) {
        if (listener != null) {
            listener.onMediaSource(data);
        }
        closeSocket();
    }

    @Override
    public void onError(Exception exception) {
        if (listener != null) {
            listener.onMediaSourceError(exception);
        }
    }

    @Override
    public void closeed(Exception exception) {
        if (listener != null) {
            if (exception != null) {
                listener.onMediaSourceError(exception);
            }
        }
    }

    public void setTvInfoListener(String ip, String cmd, IDeviceConnectListener.GetTvMediaSourceListener listener) {
        createConnect(ip);
        this.listener = listener;
        this.cmd = cmd;
    }
}
