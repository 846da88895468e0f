/*
 * Pushes a video command to the TV and reports the outcome to an IPlayCallBack. setTvInfoListener
 * starts the connection and stores the command text.
 */
package com.pelvalix.mirror.dlna.task;

import com.pelvalix.mirror.dlna.interfaces.IPushResourceCallBack;

/**
 * 推送视频
 */
public class PushVideoTask extends BaseDLNATask {

    public IPushResourceCallBack.IPlayCallBack listener;

    public String cmd;

    @Override
    public String getCmd() {
        return cmd;
    }

    @Override
    public void onConnectSuccess() {

    }

    @Override
    public void onError(Exception e) {
        if(listener != null) listener.onPlayFailure(e);
    }

    @Override
    public void onCmdRecv(String recv) {
        // Any reply counts as success; its content is not examined.
        if(listener != null) listener.onPlaySuccess();
    }

    @Override
    public void closeed(Exception e) {
        // Only a close with a non-null exception is reported as a failure.
        if(listener != null && e != null) listener.onPlayFailure(e);
    }

    /**
     * The videoUrl argument is stored as the whole command string.
     */
    public void setTvInfoListener(String ip,String videoUrl, IPushResourceCallBack.IPlayCallBack listener) {
        createConnect(ip);
        this.listener = listener;
        this.cmd = videoUrl;
    }
}
