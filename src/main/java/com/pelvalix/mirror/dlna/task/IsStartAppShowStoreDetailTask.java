/*
 * Asks the TV's app store to show an app's detail page and passes the reply's param to a
 * GetTVFunctionListener. setTvInfoListener starts the connection and stores the command. Replies
 * are accepted only with type Appstore and cmd ShowStoreDetail. onCmdRecv delivers the param or an
 * error and then closes the socket.
 */
package com.pelvalix.mirror.dlna.task;

import android.text.TextUtils;

import com.pelvalix.mirror.dlna.interfaces.IDeviceConnectListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在tv应用商店中展示应用详情
 */
public class IsStartAppShowStoreDetailTask extends BaseDLNATask {

    public IDeviceConnectListener.GetTVFunctionListener listener;

    public String cmd;

    /**
     * The expected type here is Appstore, not MessageReturn. For example,
     * {"type":"Appstore","cmd":"ShowStoreDetail","param":"x"} gives "x". A mismatch, empty param,
     * bad JSON or missing key gives null.
     */
    private String formatRecv(String recv) {
        try {
            JSONObject jsonObject = new JSONObject(recv);
            String type = jsonObject.getString("type");
            String cmd = jsonObject.getString("cmd");
            String param = jsonObject.getString("param");
            if (TextUtils.isEmpty(type) || !type.equals("Appstore")) return null;
            if (TextUtils.isEmpty(cmd) || !cmd.equals("ShowStoreDetail")) return null;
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
        // An empty or rejected reply becomes an IllegalAccessException with "data abnormal".
        if (TextUtils.isEmpty(source)) {
            if (listener != null) listener.onFunctionError(new IllegalAccessException("data abnormal"));
        } else {
            if (listener != null) listener.onFunction(source);
        }
        // Closing after the first reply limits the task to a single answer.
        closeSocket();
    }

    @Override
    public void closeed(Exception e) {
        // A null exception causes no callback.
        if (listener != null && e != null) listener.onFunctionError(e);
    }

    /**
     * The second parameter is the command text that getCmd returns.
     */
    public void setTvInfoListener(String ip, String getTvRotation, IDeviceConnectListener.GetTVFunctionListener listener) {
        createConnect(ip);
        this.listener = listener;
        this.cmd = getTvRotation;
    }
}
