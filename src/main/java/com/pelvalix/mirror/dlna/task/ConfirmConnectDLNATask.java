/*
 * Reports the progress of a connection confirmation as (status, detail) pairs through one
 * onConnectStatus callback: "onConnectSuccess" on open, "onConfirmReturn" with the reply's cmd,
 * "onException" for unparsable replies, "onError", and "onCloseed" for closes with an exception.
 * Unlike the request tasks it does not close the socket after a reply, so several replies can
 * arrive on one connection.
 */
package com.pelvalix.mirror.dlna.task;

import android.text.TextUtils;

import com.pelvalix.mirror.dlna.interfaces.ConfirmConnectListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmConnectDLNATask extends BaseDLNATask {

    public ConfirmConnectListener confirmConnectListener;

    @Override
    public void onConnectSuccess() {
        if (confirmConnectListener != null) {
            confirmConnectListener.onConnectStatus("onConnectSuccess", "");
        }
    }

    @Override
    public String getCmd() {
        return "";
    }

    @Override
    public void onCmdRecv(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String cmd = jsonObject.getString("cmd");
            // A reply whose cmd is empty is dropped without any status; a missing cmd key throws
            // and is reported as onException.
            if (TextUtils.isEmpty(cmd)) {
                return;
            }
            confirmConnectListener.onConnectStatus("onConfirmReturn", cmd);
        } catch (JSONException e) {
            e.printStackTrace();
            if (confirmConnectListener != null) {
                confirmConnectListener.onConnectStatus("onException", e.toString());
            }
        }
    }

    @Override
    public void onError(Exception exception) {
        if (confirmConnectListener != null) {
            confirmConnectListener.onConnectStatus("onError", exception.toString());
        }
    }

    @Override
    public void closeed(Exception exception) {
        if (exception != null) {
            if (confirmConnectListener != null) {
                confirmConnectListener.onConnectStatus("onCloseed", exception.toString());
            }
        }
    }

    public void confirmConnection(String ip, ConfirmConnectListener confirmConnectListener) {
        createConnect(ip);
        this.confirmConnectListener = confirmConnectListener;
    }
}
