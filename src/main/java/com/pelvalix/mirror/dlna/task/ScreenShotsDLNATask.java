/*
 * Requests a TV screenshot and reports the image URL to a DeviceScreenShotListener.
 * startScreenShots starts the connection, keeps the address in ip and stores the command. readey
 * is signalled on connect. A CaptureInfoReturn reply is turned into an HTTP URL on that same host.
 * Other replies, parse failures, errors and closes with an exception call failed.
 */
package com.pelvalix.mirror.dlna.task;

import android.text.TextUtils;

import com.pelvalix.mirror.dlna.interfaces.DeviceScreenShotListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取tv截图
 */
public class ScreenShotsDLNATask extends BaseDLNATask {

    public DeviceScreenShotListener screenShotsListener;

    /**
     * ip holds the address given to startScreenShots and is used to build the screenshot URL.
     */
    public String cmd,ip;

    @Override
    public String getCmd() {
        return cmd;
    }

    @Override
    public void onConnectSuccess() {
        if(screenShotsListener != null) screenShotsListener.readey();
    }

    @Override
    public void onError(Exception e) {
        if(screenShotsListener != null) screenShotsListener.failed(e);
    }

    @Override
    public void onCmdRecv(String recv) {
        try {
            JSONObject jsonObject = new JSONObject(recv);
            String cmd = jsonObject.getString("cmd");
            // An empty cmd returns without any callback, so the listener hears nothing for that
            // reply.
            if(TextUtils.isEmpty(cmd)) return;
            if(cmd.equals("CaptureInfoReturn")){
                String url = jsonObject.getString("param");
                url = "http://"+ip+":21095" + url;
                if(screenShotsListener != null) screenShotsListener.complete(url);
            } else {
                if(screenShotsListener != null) screenShotsListener.failed(new IllegalAccessException());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if(screenShotsListener != null) screenShotsListener.failed(new IllegalAccessException());
        }
    }

    @Override
    public void closeed(Exception e) {
        if(e != null && screenShotsListener != null) screenShotsListener.failed(e);
    }

    /**
     * The first argument, despite its name, is the address. It is passed to createConnect and kept
     * as ip for building the URL.
     */
    public void startScreenShots(String url, String captureInfo, DeviceScreenShotListener screenShotsListener) {
        createConnect(url);
        this.ip = url;
        this.screenShotsListener = screenShotsListener;
        this.cmd = captureInfo;
    }
}
