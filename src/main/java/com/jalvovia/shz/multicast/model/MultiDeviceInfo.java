/*
 * Pairs a device IP string with a connected flag; both are set by the constructor and can be
 * changed later with the setters.
 */
package com.jalvovia.shz.multicast.model;

public class MultiDeviceInfo {

    public String ip;
    public boolean isConnected;

    public MultiDeviceInfo(String pip, boolean pisconnected) {
        this.ip = pip;
        this.isConnected = pisconnected;
    }

    public String getIp() {
        return ip;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
