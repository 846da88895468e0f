/*
 * Reads the TV's video rotation and reports it as an int degree to a GetTVRotationListener.
 * setTvInfoListener starts the connection and stores the command. Each reply is filtered by
 * formatRecv, which requires type ScreenRotationReturn and cmd GetRotation. The param is then
 * parsed by formatRotation. Parsed values reach onTVRotation. Rejected replies, unparsable
 * numbers, errors and closes with an exception reach onTVRotationError.
 */
package com.pelvalix.mirror.dlna.task;

import android.text.TextUtils;
import android.util.Log;

import com.pelvalix.mirror.dlna.interfaces.GetTVRotationListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取tv视频方向
 */
public class GetTVRotationTask extends BaseDLNATask {

    public GetTVRotationListener listener;

    public String cmd;

    /**
     * The accepted type is ScreenRotationReturn rather than MessageReturn. For example,
     * {"type":"ScreenRotationReturn","cmd":"GetRotation","param":"90"} returns "90". Mismatches,
     * empty param, malformed JSON or a missing key return null.
     */
    private String formatRecv(String recv) {
        try {
            JSONObject jsonObject = new JSONObject(recv);
            String type = jsonObject.getString("type");
            String cmd = jsonObject.getString("cmd");
            String param = jsonObject.getString("param");
            if (TextUtils.isEmpty(type) || !type.equals("ScreenRotationReturn")) return null;
            if (TextUtils.isEmpty(cmd) || !cmd.equals("GetRotation")) return null;
            if (TextUtils.isEmpty(param)) return null;
            return param;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses the text as a decimal int, so "90" becomes 90. Any parse failure, such as "abc" or
     * "90.0", is logged and returns -1 as a failure marker.
     */
    private int formatRotation(String data) {
        try {
            return Integer.parseInt(data);
        } catch (Exception e) {
            Log.e("lfz", "formatRotation: ");
        }
        return -1;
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
        if (listener != null) listener.onTVRotationError(e);
    }

    @Override
    public void onCmdRecv(String recv) {
        // Logs every raw reply before it is validated.
        Log.e("lfz", "onCmdRecv: " + recv);
        String source = formatRecv(recv);
        if (TextUtils.isEmpty(source)) {
            if (listener != null) listener.onTVRotationError(new IllegalAccessException("data abnormal"));
        } else {
            if (listener != null) {
                // Parsing happens only when a listener exists, since nothing else uses the degree.
                int degree = formatRotation(source);
                // Because -1 is the failure marker, a reply whose param is literally "-1" is also
                // reported as "data Exception".
                if (degree==-1){
                    listener.onTVRotationError(new IllegalAccessException("data Exception"));
                } else {
                    listener.onTVRotation(degree);
                }
            }
        }
        // The socket is closed after the first reply regardless of outcome.
        closeSocket();
    }

    @Override
    public void closeed(Exception e) {
        // Only a non-null exception is reported.
        if (listener != null && e != null) listener.onTVRotationError(e);
    }

    /**
     * The second argument is stored as the command text for getCmd.
     */
    public void setTvInfoListener(String ip, String getTvRotation, GetTVRotationListener listener) {
        createConnect(ip);
        this.listener = listener;
        this.cmd = getTvRotation;
    }
}
