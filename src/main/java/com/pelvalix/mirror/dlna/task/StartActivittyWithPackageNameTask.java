/*
 * Sends a stored command over a connection opened by setTvInfoListener and handles exactly one
 * reply. The reply is accepted only when its type is "MessageReturn", its cmd is "StartApp" and
 * its param is non-empty; that param goes to onFunction. Any other reply goes to onFunctionError
 * as an IllegalAccessException.
 */
package com.pelvalix.mirror.dlna.task;

import android.text.TextUtils;

import com.pelvalix.mirror.dlna.interfaces.IDeviceConnectListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * launchTv
 */
public class StartActivittyWithPackageNameTask extends BaseDLNATask {


    public IDeviceConnectListener.GetTVFunctionListener listener;
    public String cmd;

    @Override
    public void onError(Exception e) {
        if (listener != null)
            listener.onFunctionError(e);
    }

    @Override
    public void onCmdRecv(String cmd) {
        String data = formatRecv(cmd);
        if (TextUtils.isEmpty(data)) {
            if (listener != null)
                listener.onFunctionError(new IllegalAccessException("data abnormal"));
        } else {
            if (listener != null)
                listener.onFunction(data);
        }
        // Closes after the first reply whether or not it was valid, so each task covers a single
        // request and response.
        closeSocket();
    }

    @Override
    public void onConnectSuccess() {

    }

    @Override
    public void closeed(Exception e) {
        // Only a close that carries an exception is reported as a failure.
        if (listener != null && e != null) {
            listener.onFunctionError(e);
        }
    }

    @Override
    public String getCmd() {
        return this.cmd;
    }

    public void setTvInfoListener(String host, String cmd, IDeviceConnectListener.GetTVFunctionListener function) {
        createConnect(host);
        this.listener = function;
        this.cmd = cmd;
    }


    private String formatRecv(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String type = jsonObject.getString("type");
            String cmd = jsonObject.getString("cmd");
            // A missing "type", "cmd" or "param" key throws here and ends in a null return, which
            // the caller reports as abnormal data.
            String param = jsonObject.getString("param");
            if (TextUtils.isEmpty(type) || !type.equals("MessageReturn")) {
                return null;
            }
            if (TextUtils.isEmpty(cmd) || !cmd.equals("StartApp")) {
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
