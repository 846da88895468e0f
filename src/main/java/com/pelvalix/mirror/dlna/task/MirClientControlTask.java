/*
 * Opens a connection to the given address when constructed, and has no command, listener or reply
 * handling; getCmd returns null and every callback is empty.
 */
package com.pelvalix.mirror.dlna.task;

public class MirClientControlTask extends BaseDLNATask {

    public MirClientControlTask(String ip) {
        createConnect(ip);
    }

    @Override
    public String getCmd() {
        return null;
    }

    @Override
    public void onConnectSuccess() {

    }

    @Override
    public void onError(Exception e) {

    }

    @Override
    public void onCmdRecv(String recv) {

    }

    @Override
    public void closeed(Exception e) {

    }

}
