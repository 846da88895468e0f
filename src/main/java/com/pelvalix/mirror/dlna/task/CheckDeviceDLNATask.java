/*
 * Probes whether a device accepts the WebSocket: setCheckDLNADeviceListener opens a short
 * connection on the default port, a successful open reports onCheckDevice(true) and an error
 * reports onCheckDeviceError, while no command is supplied and received data and closes are
 * ignored.
 */
package com.pelvalix.mirror.dlna.task;

import com.pelvalix.mirror.dlna.interfaces.IDeviceConnectListener;

public class CheckDeviceDLNATask extends BaseDLNATask {

    public IDeviceConnectListener.CheckDLNADeviceListener checkDLNADeviceListener;

    @Override
    public void onConnectSuccess() {
        if (checkDLNADeviceListener != null) {
            checkDLNADeviceListener.onCheckDevice(true);
        }
    }

    @Override
    public String getCmd() {
        return null;
    }

    @Override
    public void onCmdRecv(String data) {

    }

    @Override
    public void onError(Exception exception) {
        if (checkDLNADeviceListener != null) {
            checkDLNADeviceListener.onCheckDeviceError(exception);
        }
    }

    @Override
    public void closeed(Exception exception) {

    }

    public void setCheckDLNADeviceListener(String ip, IDeviceConnectListener.CheckDLNADeviceListener checkDLNADeviceListener) {
        createConnect(ip);
        this.checkDLNADeviceListener = checkDLNADeviceListener;
    }

}
