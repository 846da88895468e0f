/*
 * Socket listener for incoming command strings, connect success, errors, close with exception, and
 * send.
 */
package com.pelvalix.mirror.dlna.interfaces;

public interface IDlnaSocketListener {
    void onCmdRecv(String msg);
    void onConnectSuccess();
    void onError(Exception e);

    void closeed(Exception e);

    void send(String data);
}
