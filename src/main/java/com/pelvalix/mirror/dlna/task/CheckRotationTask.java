/*
 * Asks a device whether its screen can rotate over one short connection: setTvInfoListener dials
 * and stores the command and listener, formatRecv filters the first reply, and the result or an
 * error goes to the listener before the socket is closed.
 */
package com.pelvalix.mirror.dlna.task;

import android.text.TextUtils;

import com.pelvalix.mirror.dlna.interfaces.CheckRotationListener;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckRotationTask extends BaseDLNATask {

    public String cmd;
    public CheckRotationListener listener;

    @Override
    public void onConnectSuccess() {

    }

    @Override
    public String getCmd() {
        return cmd;
    }

    @Override
    public void onCmdRecv(String data) {
        // formatRecv returns null for anything but the expected reply, and an empty param is
        // treated the same way, so both reach onerror as "data abnormal".
        String rotation = formatRecv(data);
        if (TextUtils.isEmpty(rotation)) {
            if (listener != null) {
                listener.onerror(new IllegalAccessException("data abnormal"));
            }
        } else {
            if (listener != null) {
                listener.onCheck(rotation);
            }
        }
        // Closed after the first reply whatever its content, so one request yields one answer.
        closeSocket();
    }

    @Override
    public void onError(Exception exception) {
        if (listener != null) {
            listener.onerror(exception);
        }
    }

    @Override
    public void closeed(Exception exception) {
        if (listener != null) {
            if (exception != null) {
                listener.onerror(exception);
            }
        }
    }

    public void setTvInfoListener(String ip, String cmd, CheckRotationListener listener) {
        createConnect(ip);
        this.listener = listener;
        this.cmd = cmd;
    }

    /**
     * getString throws for a missing key, so a reply lacking type, cmd or param returns null; for
     * example {"type":"ScreenRotationReturn","cmd":"IsRotatable","param":"true"} yields "true".
     */
    private String formatRecv(String data) {
        try {
            JSONObject json = new JSONObject(data);
            String type = json.getString("type");
            String cmd = json.getString("cmd");
            String param = json.getString("param");
            if (!TextUtils.isEmpty(type) && type.equals("ScreenRotationReturn")
                    && !TextUtils.isEmpty(cmd) && cmd.equals("IsRotatable")) {
                return param;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
