/*
 * Fetches the TV's list of function items and delivers the reply's param string to a
 * GetTVFunctionListener. setTvInfoListener opens the connection and records the command.
 * formatRecv accepts only a MessageReturn reply whose cmd is GetFunction. onCmdRecv reports the
 * accepted param or an error, then closes the socket.
 */
package com.pelvalix.mirror.dlna.task;

import android.text.TextUtils;

import com.pelvalix.mirror.dlna.interfaces.IDeviceConnectListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取tv设备功能项
 */
public class GetTVFunctionTask extends BaseDLNATask {

    public IDeviceConnectListener.GetTVFunctionListener listener;

    public String cmd;

    /**
     * Unlike the other tasks, the expected cmd in the reply here is GetFunction itself. For
     * example, {"type":"MessageReturn","cmd":"GetFunction","param":"x"} yields "x". Any mismatch,
     * empty param, bad JSON or missing key yields null.
     */
    private String formatRecv(String recv) {
        try {
            JSONObject jsonObject = new JSONObject(recv);
            String type = jsonObject.getString("type");
            String cmd = jsonObject.getString("cmd");
            String param = jsonObject.getString("param");
            if (TextUtils.isEmpty(type) || !type.equals("MessageReturn")) return null;
            if (TextUtils.isEmpty(cmd) || !cmd.equals("GetFunction")) return null;
            if (TextUtils.isEmpty(param)) return null;
            return param;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onConnectSuccess() {

    }

    @Override
    public String getCmd() {
        return cmd;
    }

    @Override
    public void onError(Exception e) {
        if (listener != null) listener.onFunctionError(e);
    }

    @Override
    public void onCmdRecv(String recv) {
        String source = formatRecv(recv);
        if (TextUtils.isEmpty(source)) {
            // A rejected reply is reported with the message "data abnormal".
            if (listener != null) listener.onFunctionError(new IllegalAccessException("data abnormal"));
        } else {
            if (listener != null) listener.onFunction(source);
        }
        // Each task handles a single reply before the socket is closed.
        closeSocket();
    }

    @Override
    public void closeed(Exception e) {
        // Forwards only a non-null exception.
        if (listener != null && e != null) listener.onFunctionError(e);
    }

    /**
     * The command string arrives in the second argument and is stored as cmd.
     */
    public void setTvInfoListener(String ip, String getTvRotation, IDeviceConnectListener.GetTVFunctionListener listener) {
        createConnect(ip);
        this.listener = listener;
        this.cmd = getTvRotation;
    }
}
