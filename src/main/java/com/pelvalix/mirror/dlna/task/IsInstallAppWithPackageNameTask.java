/*
 * Checks whether the TV has an app with a given package name installed and returns the reply's
 * param to a GetTVFunctionListener. setTvInfoListener opens the connection and stores the command
 * text. formatRecv prints the raw reply and accepts only a MessageReturn whose cmd is
 * CheckAppWithVersion. onCmdRecv reports either the param or an error, then closes the socket.
 */
package com.pelvalix.mirror.dlna.task;

import android.text.TextUtils;

import com.pelvalix.mirror.dlna.interfaces.IDeviceConnectListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查tv是否安装了指定包名的应用
 */
public class IsInstallAppWithPackageNameTask extends BaseDLNATask {

    public IDeviceConnectListener.GetTVFunctionListener listener;

    public String cmd;

    /**
     * Prints each incoming reply, then returns param only for type MessageReturn, cmd
     * CheckAppWithVersion and a non-empty param. Any other shape, malformed JSON or a missing key
     * returns null.
     */
    private String formatRecv(String recv) {
        System.out.println("recv ============ " + recv);
        try {
            JSONObject jsonObject = new JSONObject(recv);
            String type = jsonObject.getString("type");
            String cmd = jsonObject.getString("cmd");
            String param = jsonObject.getString("param");
            if (TextUtils.isEmpty(type) || !type.equals("MessageReturn")) return null;
            if (TextUtils.isEmpty(cmd) || !cmd.equals("CheckAppWithVersion")) return null;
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
        // The param is passed on as a string without interpretation.
        String source = formatRecv(recv);
        if (TextUtils.isEmpty(source)) {
            // Null or empty from formatRecv is reported as IllegalAccessException("data
            // abnormal").
            if (listener != null) listener.onFunctionError(new IllegalAccessException("data abnormal"));
        } else {
            if (listener != null) listener.onFunction(source);
        }
        // The socket is closed after one reply, so the check answers once.
        closeSocket();
    }

    @Override
    public void closeed(Exception e) {
        // Only a non-null exception is turned into an error callback.
        if (listener != null && e != null) listener.onFunctionError(e);
    }

    /**
     * The second argument is the command string, stored as cmd.
     */
    public void setTvInfoListener(String ip, String getTvRotation, IDeviceConnectListener.GetTVFunctionListener listener) {
        createConnect(ip);
        this.listener = listener;
        this.cmd = getTvRotation;
    }
}
