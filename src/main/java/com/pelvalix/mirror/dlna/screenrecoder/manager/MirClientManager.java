/*
 * Starts and stops a screen-mirroring session from inside a Service. startMirror puts the service
 * in the foreground and seeds MirClientState with the context and screen size. It then hands the
 * MediaProjection to MirClientMediaCodec, opens the control WebSocket on port 21100 and broadcasts
 * STARTED. stopMirror stops the encoder, sends "bye" to the receiver and broadcasts STOP. It then
 * tears down the state and the data handler, leaves the foreground and stops the service.
 */
package com.pelvalix.mirror.dlna.screenrecoder.manager;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.util.Log;

import com.koushikdutta.async.http.AsyncHttpClient;

import app.mirror.client.ControlSocketCallback;
import com.pelvalix.mirror.dlna.services.MirClientService;

/**
 * Singleton bound to the Service passed on the latest getInstance call.
 */
public class MirClientManager {
    public String TAG = "MirClient";
    public static MirClientManager instance;
    public Service mContext;

    /**
     * Each call rebinds mContext to the Service passed in, so the latest caller's service is the
     * one put in the foreground and later stopped.
     */
    public static MirClientManager getInstance(Service context) {
        if (instance == null) {
            instance = new MirClientManager(context);
        }
        instance.mContext = context;
        return instance;
    }

    public MirClientManager(Service context) {
        this.mContext = context;
    }

    /**
     * The callback is created with this manager when the instance is built. setSocketListener
     * wraps it in the control-socket callback.
     */
    public MirWebSocketClientControlCallback.SocketCallback socketCallback = new ControlSocketCallback(this);

    private void initData(Context context, MediaProjection mediaProjection) {
        // The context is stored first because MirClientMediaCodec's constructor reads it from
        // state, and that class's first getInstance may happen a few lines below.
        MirClientState.getInstance().setContext(context);
        MirClientState.getInstance().setScreenWidth(MirClientUtil.getScreenDisplayWidth(context));
        MirClientState.getInstance().setScreenHeight(MirClientUtil.getScreenDisplayHeight(context));
        MirClientMediaCodec.getInstance().createMediaProjection(mediaProjection);
        MirClientUtil.CheckEncoderSupportCodec();
        Point p = new Point();
        MirClientUtil.getResolutionPoint(context, p);
    }


    private void setSocketListener(String serv_ip, long mServerPort) {
        // The server IP is stored before connecting, so MirClientHandler, which builds its data
        // client from this IP, targets the same host.
        MirClientState.getInstance().setServerIp(serv_ip);
        AsyncHttpClient.getDefaultInstance().websocket("ws://" + serv_ip + ":" + mServerPort, (String) null, MirWebSocketClientControlCallback.getInstance(socketCallback));
    }


    public void onSendBdMsg(String msg, Context context) {
        // Receivers of this action read the status word, "STARTED" or "STOP", from the "Action"
        // extra.
        Intent intent = new Intent("com.tv.screenmirror.BROADCAST");
        intent.putExtra("Action", msg);
        context.sendBroadcast(intent);
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void startMirror(String serv_ip, MediaProjection mediaProjection) {
        final Context context = mContext;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Android 8.0 and later need a notification channel before startForeground can use
            // that channel id. Both branches use 1024 as the notification id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.createNotificationChannel(new NotificationChannel(MirClientService.ID, MirClientService.NAME, NotificationManager.IMPORTANCE_LOW));
                mContext.startForeground(1024, new Notification.Builder(mContext, MirClientService.ID)
                        .setSmallIcon(mContext.getApplicationInfo().icon).build());
            } else {
                mContext.startForeground(1024, new Notification());
            }
        }
        initData(context, mediaProjection);
        setSocketListener(serv_ip, 21100);
        onSendBdMsg("STARTED", context);
        MirClientState.getInstance().setEnableClose(false);
    }

    public void stopMirror() {
        Log.d(TAG, "stopClient " + MirClientState.getInstance().isEnableClose());
        // stopMediaCodec sends "stop" through stopEncode, so the receiver gets "stop" before
        // "bye".
        MirClientMediaCodec.getInstance().stopMediaCodec();
        // This is sent before MirClientState.destroy, since sendMsg fetches the control socket
        // from that state at call time.
        MirClientSendMessage.getInstance().sendMsg("bye");
        onSendBdMsg("STOP", mContext);
        MirClientState.getInstance().destroy();
        MirClientHandler.getInstance().destroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mContext.stopForeground(true);
        }
        mContext.stopSelf();
    }
}
