package com.pelvalix.mirror.dlna.task;

import android.os.Handler;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

import dlna.socket.task.base.callback.StopSocketRunnable;
import dlna.socket.task.base.callback.TaskWebSocketCallback;

public abstract class BaseDLNATask {

    public WebSocket mWebSocket;
    public Handler mHandler = new Handler();
    public int port = 21095;
    // true when the connection is opened for a single command
    public boolean isShortLinks = false;

    public AsyncHttpClient.WebSocketConnectCallback websocketClientCallback = new TaskWebSocketCallback(this);


    public Runnable stopSocket = new StopSocketRunnable(this);

    /**
     * Exceptions from close are printed and swallowed, so subclasses can call this at the end of
     * onCmdRecv without guarding it; mWebSocket keeps its reference afterwards.
     */
    public void closeSocket() {
        try {
            if (null != mWebSocket) {
                mWebSocket.close();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Closes the previous socket before connecting; unlike in closeSocket, an exception from that
     * close is not caught here.
     */
    public void createConnect(String ip) {
        isShortLinks = true;
        if (null != mWebSocket) {
            mWebSocket.close();
        }
        AsyncHttpClient.getDefaultInstance().websocket("ws://" + ip + ":" + port, (String) null, websocketClientCallback);
    }

    public void createLongConnect(String ip) {
        isShortLinks = false;
        AsyncHttpClient.getDefaultInstance().websocket("ws://" + ip + ":" + port, (String) null, websocketClientCallback);
    }

    public WebSocket getSocket() {
        return mWebSocket;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void createLongConnect(String ip, int port) {
        isShortLinks = false;
        AsyncHttpClient.getDefaultInstance().websocket("ws://" + ip + ":" + port, (String) null, websocketClientCallback);
    }

    public void createConnect(String type, String port) {
        isShortLinks = true;
        if (null != mWebSocket) mWebSocket.close();
        AsyncHttpClient.getDefaultInstance().websocket("ws://" + type + ":" + port, (String) null, websocketClientCallback);
    }

    public void createConnect(String ip, int port) {
        if (null != mWebSocket) {
            mWebSocket.close();
        }
        AsyncHttpClient.getDefaultInstance().websocket("ws://" + ip + ":" + port, (String) null, websocketClientCallback);
    }


    public abstract void onConnectSuccess();

    public abstract String getCmd();

    public abstract void onCmdRecv(String data);

    public abstract void onError(Exception exception);

    public abstract void closeed(Exception exception);
}
