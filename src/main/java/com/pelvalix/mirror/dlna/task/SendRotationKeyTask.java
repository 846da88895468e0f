/*
 * Sends a screen rotation command over a socket opened through the base task and turns the JSON
 * replies into listener callbacks. setTvInfoListener opens the connection for a host and stores
 * the listener and command, which getCmd supplies. formatRecv extracts the state from each reply.
 * A "start" state keeps the socket open, while "end", "error" or an unusable reply notify the
 * listener and close it.
 */
package com.pelvalix.mirror.dlna.task;

import android.text.TextUtils;

import com.pelvalix.mirror.dlna.interfaces.IRotationTVListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SystemRotation
 */
public class SendRotationKeyTask extends BaseDLNATask {

    public IRotationTVListener listener;
    public String cmd;

    @Override
    public void onError(Exception e) {
        if (listener != null) {
            listener.error("socket error");
        }
    }

    @Override
    public void onCmdRecv(String cmd) {
        String data = formatRecv(cmd);
        if (TextUtils.isEmpty(data)) {
            if (listener != null)
                listener.error("data abnormal");
            closeSocket();
        } else {
            // With no listener there is nobody to notify, so any valid reply ends the exchange.
            if (listener == null) {
                closeSocket();
                return;
            }
            // A state other than "start", "end" or "error" is ignored and the socket stays open
            // for further replies.
            if (data.equals("start") && listener != null) {
                listener.start();
            }
            if (data.equals("end")) {
                if (listener != null)
                    listener.end();
                closeSocket();
            }
            if (data.equals("error")) {
                if (listener != null)
                    listener.error("system rotation error");
                closeSocket();
            }
        }
    }

    @Override
    public void onConnectSuccess() {

    }

    @Override
    public void closeed(Exception e) {
        // A close with no exception is treated as normal and reported to nobody.
        if (listener != null && e != null) {
            listener.error("socket error");
        }
    }

    @Override
    public String getCmd() {
        return this.cmd;
    }

    public void setTvInfoListener(String host, String cmd, IRotationTVListener function) {
        createConnect(host);
        this.listener = function;
        this.cmd = cmd;
    }

    /**
     * Returns the param only for a reply such as
     * {"type":"ScreenRotationReturn","cmd":"RotationState","param":"end"}, which yields "end"; any
     * other type or cmd, or an empty param, yields null.
     */
    private String formatRecv(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // getString throws JSONException when a key is missing, so a reply lacking any of the
            // three keys falls to the catch and returns null.
            String type = jsonObject.getString("type");
            String cmd = jsonObject.getString("cmd");
            String param = jsonObject.getString("param");
            if (TextUtils.isEmpty(type) || !type.equals("ScreenRotationReturn")) {
                return null;
            }
            if (TextUtils.isEmpty(cmd) || !cmd.equals("RotationState")) {
                return null;
            }
            if (TextUtils.isEmpty(param)) return null;
            return param;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
