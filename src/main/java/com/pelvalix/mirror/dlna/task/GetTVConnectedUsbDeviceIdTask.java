/*
 * Requests the ids of USB devices connected to the TV and passes the reply's param string to a
 * GetTVFunctionListener. setTvInfoListener starts the connection and stores the command text.
 * onCmdRecv prints the raw reply, validates it in formatRecv against the
 * MessageReturn/UsbDeviceIdReturn pair, then calls onFunction or onFunctionError. It closes the
 * socket after that first reply.
 */
package com.pelvalix.mirror.dlna.task;

import android.text.TextUtils;

import com.pelvalix.mirror.dlna.interfaces.IDeviceConnectListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取tv已连接的usb设备id
 */
public class GetTVConnectedUsbDeviceIdTask extends BaseDLNATask {

    public IDeviceConnectListener.GetTVFunctionListener listener;

    public String cmd;

    /**
     * Yields param only for type MessageReturn with cmd UsbDeviceIdReturn and a non-empty param.
     * Any other type or cmd returns null. So does malformed JSON or a missing key, because the
     * JSONException is caught.
     */
    private String formatRecv(String recv) {
        try {
            JSONObject jsonObject = new JSONObject(recv);
            String type = jsonObject.getString("type");
            String cmd = jsonObject.getString("cmd");
            String param = jsonObject.getString("param");
            if (TextUtils.isEmpty(type) || !type.equals("MessageReturn")) return null;
            if (TextUtils.isEmpty(cmd) || !cmd.equals("UsbDeviceIdReturn")) return null;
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
        // Writes the raw reply to standard output before parsing, so rejected replies can still be
        // seen.
        System.out.println("recv =========== " + recv);
        String source = formatRecv(recv);
        if (TextUtils.isEmpty(source)) {
            // A null or empty result from formatRecv means the reply was rejected.
            if (listener != null) listener.onFunctionError(new IllegalAccessException("data abnormal"));
        } else {
            if (listener != null) listener.onFunction(source);
        }
        // Closing here ends the exchange after one reply, even when no listener is set.
        closeSocket();
    }

    @Override
    public void closeed(Exception e) {
        // A close without an exception stays silent; only a real exception becomes
        // onFunctionError.
        if (listener != null && e != null) listener.onFunctionError(e);
    }

    /**
     * The second parameter becomes cmd, the text getCmd hands back.
     */
    public void setTvInfoListener(String ip, String getTvRotation, IDeviceConnectListener.GetTVFunctionListener listener) {
        createConnect(ip);
        this.listener = listener;
        this.cmd = getTvRotation;
    }
}
