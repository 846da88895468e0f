/*
 * Asks the TV for the source of what it is currently showing and reports it to a
 * GetTvSourceListener. setTvInfoListener starts the connection and stores the command string that
 * getCmd returns. Each reply goes through formatRecv, which keeps only a
 * MessageReturn/GetSourceInfoReturn message with a non-empty param. A valid param reaches
 * onSourceInfo. A bad reply, an error, or a close that carries an exception reaches
 * onSourceInfoError.
 */
package com.pelvalix.mirror.dlna.task;

import android.text.TextUtils;

import com.pelvalix.mirror.dlna.interfaces.IDeviceConnectListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取tv当前展示内容的source
 */
public class GetSourceTask extends BaseDLNATask {

    public IDeviceConnectListener.GetTvSourceListener listener;

    public String cmd;

    /**
     * Returns param only when type is MessageReturn and cmd is GetSourceInfoReturn. For example,
     * {"type":"MessageReturn","cmd":"GetSourceInfoReturn","param":"abc"} gives "abc". Invalid JSON
     * or a missing key makes the parse or getString throw JSONException, which is caught and
     * turned into null.
     */
    private String formatRecv(String recv) {
        try {
            JSONObject jsonObject = new JSONObject(recv);
            String type = jsonObject.getString("type");
            String cmd = jsonObject.getString("cmd");
            String param = jsonObject.getString("param");
            if (TextUtils.isEmpty(type) || !type.equals("MessageReturn")) return null;
            if (TextUtils.isEmpty(cmd) || !cmd.equals("GetSourceInfoReturn")) return null;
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
        if (listener != null) listener.onSourceInfoError(e);
    }

    @Override
    public void onCmdRecv(String recv) {
        String source = formatRecv(recv);
        // Null (a rejected reply) and an empty param are both reported as
        // IllegalAccessException("data abnormal").
        if (TextUtils.isEmpty(source)) {
            if (listener != null) listener.onSourceInfoError(new IllegalAccessException("data abnormal"));
        } else {
            if (listener != null) listener.onSourceInfo(source);
        }
        // The socket is closed after the first reply, whatever its outcome, so one task serves one
        // answer.
        closeSocket();
    }

    @Override
    public void closeed(Exception e) {
        // Only a non-null exception is forwarded; a null one produces no callback.
        if (listener != null && e != null) listener.onSourceInfoError(e);
    }

    /**
     * The second argument is used as the command string returned by getCmd, despite its name.
     */
    public void setTvInfoListener(String ip, String getTvRotation, IDeviceConnectListener.GetTvSourceListener listener) {
        createConnect(ip);
        this.listener = listener;
        this.cmd = getTvRotation;
    }
}
