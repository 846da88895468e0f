/*
 * Fetches a device's app list over one short connection. setTvInfoListener dials the default port
 * and stores the command and listener, and formatRecv filters the first reply. Its param text goes
 * to onAppListResult, or an error goes to onAppListResultError, before the socket is closed.
 * Closes without an exception are not reported.
 */
package com.pelvalix.mirror.dlna.task;

import android.text.TextUtils;

import com.pelvalix.mirror.dlna.interfaces.IDeviceConnectListener;

import org.json.JSONException;
import org.json.JSONObject;

public class GetGeneralDataTask extends BaseDLNATask {


    public String cmd;
    public IDeviceConnectListener.GetAppListListener listener;

    @Override
    public void onConnectSuccess() {

    }

    @Override
    public String getCmd() {
        return cmd;
    }

    @Override
    public void onCmdRecv(String data) {
        String resultAppList = formatRecv(data);
        if (TextUtils.isEmpty(resultAppList)) {
            if (listener != null) {
                listener.onAppListResultError(new IllegalAccessException("data abnormal"));
            }
        } else {
            if (listener != null) {
                listener.onAppListResult(resultAppList);
            }
        }
        closeSocket();
    }

    @Override
    public void onError(Exception exception) {
        if (listener != null) {
            listener.onAppListResultError(exception);
        }
    }

    @Override
    public void closeed(Exception exception) {
        if (listener != null) {
            if (exception != null) {
                listener.onAppListResultError(exception);
            }
        }
    }

    public void setTvInfoListener(String ip, String cmd, IDeviceConnectListener.GetAppListListener listener) {
        createConnect(ip);
        this.listener = listener;
        this.cmd = cmd;
    }

    /**
     * Returns param only for type "MessageReturn" with cmd "GetAppList" and a non-empty param; any
     * other reply, bad JSON or a missing key gives null, which onCmdRecv reports as "data
     * abnormal". For example {"type":"MessageReturn","cmd":"GetAppList","param":"[...]"} yields
     * "[...]".
     */
    private String formatRecv(String data) {
        try {
            JSONObject json = new JSONObject(data);
            String type = json.getString("type");
            String cmd = json.getString("cmd");
            String param = json.getString("param");
            if (!TextUtils.isEmpty(type) && type.equals("MessageReturn")
                    && !TextUtils.isEmpty(cmd) && cmd.equals("GetAppList")) {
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
