/*
 * Status callback for confirming a connection: onConnectStatus gets one of the Type strings, each
 * equal to its own constant name, plus a message.
 */
package com.pelvalix.mirror.dlna.interfaces;

public interface ConfirmConnectListener {
    interface Type {
        String onConnectSuccess = "onConnectSuccess";
        String onConfirmReturn = "onConfirmReturn";
        String onCloseed = "onCloseed";
        String onException = "onException";
        String onError = "onError";

    }

    void onConnectStatus(String type, String msg);
}
