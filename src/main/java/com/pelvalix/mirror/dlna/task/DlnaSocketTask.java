/*
 * Lazily created singleton that opens device WebSockets through WebSocketClientCallback objects,
 * either through the private connect overloads or through a Builder that collects ip, port,
 * command and listener. Its IDlnaSocketListener methods have empty bodies here, so events reach
 * whatever listener is handed to the callback. A Builder remembers its own callback, so calling
 * build again on the same Builder sends over the existing socket instead of reconnecting.
 */
package com.pelvalix.mirror.dlna.task;

import android.net.Uri;
import android.os.Handler;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;
import com.pelvalix.mirror.dlna.interfaces.IDlnaSocketListener;

public class DlnaSocketTask implements IDlnaSocketListener {
    public static DlnaSocketTask instance;
    public Handler mHandler = new Handler();

    public static DlnaSocketTask getInstance() {
        if (instance == null) {
            instance = new DlnaSocketTask();
        }
        return instance;
    }

    @Override
    public void send(String msg) {

    }

    public void sendKey(String key) {

    }

    @Override
    public void closeed(Exception exception) {

    }

    @Override
    public void onCmdRecv(String data) {

    }

    @Override
    public void onConnectSuccess() {

    }

    @Override
    public void onError(Exception exception) {

    }

    public Builder builder() {
        return new Builder();
    }

    public Builder builder(String ip) {
        return new Builder(ip);
    }

    private void connect(String ip) {
        // connect(ip) becomes connect(ip, 21095, null) unless defaultPort was changed.
        connect(ip, defaultPort);
    }

    private void connect(String ip, long port) {
        connect(ip, port, null);
    }


    public WebSocket mWebSocket;

    /**
     * Drops any previous socket before dialling. The outer callback is created on first use only,
     * so the listener argument matters only then; later calls just repoint its uri and reuse it.
     */
    private void connect(String ip, long port, IDlnaSocketListener listener) {
        if (null != mWebSocket) {
            mWebSocket.close();
            mWebSocket = null;
        }

        if (null == webSocketConnectCallback) {
            webSocketConnectCallback = WebSocketClientCallback.create(listener);
        }
        webSocketConnectCallback.uri = Uri.parse("ws://" + ip + ":" + port);
        AsyncHttpClient.getDefaultInstance().websocket("ws://" + ip + ":" + port, protocol, webSocketConnectCallback);
    }

    public String cmd;
    public String protocol;
    public IDlnaSocketListener listener;
    public WebSocketClientCallback webSocketConnectCallback;

    public long defaultPort = 21095L;
    public boolean isShortLinks = false;


    /**
     * Inner rather than static, so its port default reads the outer defaultPort at the moment
     * builder() is called.
     */
    public class Builder {
        public String ip;
        /**
         * Falls back to defaultPort unless setPort is called.
         */
        public long port = defaultPort;
        public String protocol;
        public String cmd;
        public IDlnaSocketListener listener;
        public WebSocketClientCallback webSocketConnectCallback;

        public Builder() {

        }

        public Builder(String ip) {
            this.ip = ip;
        }

        public Builder setProtocol() {
            this.protocol = protocol;
            return this;
        }

        public Builder setIp(String ip) {
            this.ip = ip;
            return this;
        }

        public Builder setPort(long port) {
            this.port = port;
            return this;
        }

        public Builder setCmd(String cmd) {
            this.cmd = cmd;
            return this;
        }

        public Builder setConnectListener(IDlnaSocketListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * webSocketConnectCallback here is the Builder's own field, not the outer one. If it
         * exists and has a socket, cmd is sent on it and autoStopSocket is called; if it exists
         * without a socket, nothing happens. Only the first build creates a callback carrying
         * listener and cmd and starts the connection.
         */
        public void build() {

            // reuse an open connection if there is one
            if (null != webSocketConnectCallback) {
                if (null != webSocketConnectCallback.getSocket()) {
                    webSocketConnectCallback.getSocket().send(cmd);
                    webSocketConnectCallback.autoStopSocket();
                }
                return;
            }

            webSocketConnectCallback = new WebSocketClientCallback(listener, cmd);
            webSocketConnectCallback.uri = Uri.parse("ws://" + ip + ":" + port);
            AsyncHttpClient.getDefaultInstance().websocket("ws://" + ip + ":" + port, protocol, webSocketConnectCallback);
        }
    }
}
