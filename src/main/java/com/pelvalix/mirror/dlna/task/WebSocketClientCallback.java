/*
 * Receives the result of a websocket connection attempt from AsyncHttpClient and forwards events
 * through runnables posted to a Handler. On failure it posts an ErrorRunnable and clears the
 * socket. On success it keeps the socket, posts a ConnectedRunnable when a uri with a host has
 * been set, and sends the command if there is one, scheduling stopSocket ten seconds later. Last,
 * it attaches the closed, data and string callbacks.
 */
package com.pelvalix.mirror.dlna.task;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;
import com.pelvalix.mirror.dlna.interfaces.IDlnaSocketListener;

import d.f.a.a.h.ErrorRunnable;
import d.f.a.a.h.ConnectedRunnable;
import d.f.a.a.h.ClosedCallback;
import d.f.a.a.h.DataCallback;
import d.f.a.a.h.StringCallback;
import d.f.a.a.h.StopSocketRunnable;

public class WebSocketClientCallback implements AsyncHttpClient.WebSocketConnectCallback {

    public WebSocket mWebSocket;
    /**
     * new Handler() binds to the Looper of the constructing thread, so the constructor must run on
     * a thread that has one.
     */
    public Handler mHandler;
    public IDlnaSocketListener listener;
    public String cmd;
    public Uri uri;

    public WebSocketClientCallback(IDlnaSocketListener listener, String cmd) {
        this.listener = listener;
        this.cmd = cmd;
        // The field has no initializer, so it is always null here and a handler is always created.
        if (mHandler == null) {
            mHandler = new Handler();
        }
    }

    public static WebSocketClientCallback create() {
        return create(null);
    }

    public static WebSocketClientCallback create(IDlnaSocketListener listener) {
        return new WebSocketClientCallback(listener, null);
    }

    public static WebSocketClientCallback create(IDlnaSocketListener listener, String cmd) {
        return new WebSocketClientCallback(listener, cmd);
    }

    /**
     * Called when the websocket connection attempt has finished.
     */
    @Override
    public void onCompleted(Exception e, WebSocket webSocket) {
        if (e != null) {
            Log.d("dlna", "Check Not Support PriScreen");
            Log.e("dlna", "onCompleted: " + e.getMessage());
            mHandler.post(new ErrorRunnable(this, e));
            mWebSocket = null;
            return;
        }
        mWebSocket = webSocket;
        Log.d("dlna", "mCmdSocket OK");
        // uri is never assigned in this class, so the connected notice is posted only if a caller
        // sets it first.
        if (uri != null && uri.getHost() != null) {
            mHandler.post(new ConnectedRunnable(this));
        }
        // With a null or empty command nothing is sent and no automatic stop is scheduled.
        if (!TextUtils.isEmpty(cmd)) {
            mWebSocket.send(cmd);
            autoStopSocket();
        }

        mWebSocket.setClosedCallback(new ClosedCallback(this));
        mWebSocket.setDataCallback(new DataCallback(this));
        mWebSocket.setStringCallback(new StringCallback(this));
    }

    /**
     * Field initializers run before the constructor body, so this runnable exists before any
     * connection completes.
     */
    public Runnable stopSocket = new StopSocketRunnable(this);

    public void autoStopSocket() {
        // The delay is 10 * 1000 = 10000 ms after the command is sent.
        if (mHandler != null && stopSocket != null)
            mHandler.postDelayed(stopSocket, 10 * 1000);
    }

    /**
     * Null before the attempt completes and after a failed attempt.
     */
    public WebSocket getSocket() {
        return mWebSocket;
    }
}
