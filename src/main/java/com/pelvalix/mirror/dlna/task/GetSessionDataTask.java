/*
 * Reads session data from a device over one short connection: setTvInfoListener dials the default
 * port and stores the command and listener, and formatRecv filters the first reply before it
 * reaches onSessionData or onSessionDataError. It follows the same reply-then-close pattern as the
 * other request tasks, differing only in the accepted cmd "Read".
 */
package com.pelvalix.mirror.dlna.task;

import android.text.TextUtils;

import com.pelvalix.mirror.dlna.interfaces.IDeviceConnectListener;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSessionDataTask extends BaseDLNATask {

    public String cmd;
    public IDeviceConnectListener.GetSessionDataListener listener;

    @Override
    public void onConnectSuccess() {

    }

    @Override
    public String getCmd() {
        return cmd;
    }

    @Override
    public void onCmdRecv(String data) {
        String resultSessionData = formatRecv(data);
        // Null from formatRecv covers a wrong type or cmd, an empty param, bad JSON or a missing
        // key; all become the same "data abnormal" error, so the listener cannot tell them apart.
        if (TextUtils.isEmpty(resultSessionData)) {
            if (listener != null) {
                listener.onSessionDataError(new IllegalAccessException("data abnormal"));
            }
        } else {
            if (listener != null) {
                listener.onSessionData(resultSessionData);
            }
        }
        // Closed after every reply, including rejected ones, so each request ends after its first
        // reply.
        closeSocket();
    }

    @Override
    public void onError(Exception exception) {
        if (listener != null) {
            listener.onSessionDataError(exception);
        }
    }

    @Override
    public void closeed(Exception exception) {
        if (listener != null) {
            // Only closes that carry an exception are reported; a normal close after closeSocket
            // stays silent.
            if (exception != null) {
                listener.onSessionDataError(exception);
            }
        }
    }

    public void setTvInfoListener(String ip, String cmd, IDeviceConnectListener.GetSessionDataListener listener) {
        createConnect(ip);
        this.listener = listener;
        this.cmd = cmd;
    }

    /**
     * Accepts only type "MessageReturn" with cmd "Read" (the TV answers with the request's cmd)
     * and a non-empty param. Bad JSON or a missing key returns null.
     */
    private String formatRecv(String data) {
        try {
            JSONObject json = new JSONObject(data);
            String type = json.getString("type");
            String cmd = json.getString("cmd");
            String param = json.getString("param");
            if (!TextUtils.isEmpty(type) && type.equals("MessageReturn")
                    && !TextUtils.isEmpty(cmd) && cmd.equals("Read")) {
                if (!TextUtils.isEmpty(param)) {
                    return param;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
