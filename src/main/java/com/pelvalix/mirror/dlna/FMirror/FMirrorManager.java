/*
 * Coordinates a mirroring session through a single shared instance. startFMirror stores the
 * Context and view, pushes the screen size and Wi-Fi IP into FMirrorControlHelper, registers that
 * helper as the view's surface-texture and touch listener, and starts it. onStartSocket opens the
 * control, data and audio WebSocket servers, each with a listener bound to this manager.
 * sendMessage counts ready signals; on the second one it builds a PlayerDecoder from the three
 * servers' sockets. The send and stop methods forward to the helper, and most of them return
 * silently while mContext is still unset.
 */
package com.pelvalix.mirror.dlna.FMirror;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.pelvalix.mirror.dlna.interfaces.IReverseScreenListener;

import app.mirror.dlna.socket.AudioWebsocketListener;
import app.mirror.dlna.socket.ControlWebsocketListener;
import app.mirror.dlna.socket.DataWebsocketListener;
import app.mirror.dlna.socket.MirrorDecoderListener;

public class FMirrorManager {
    public String TAG = "FMirrorManager";
    public int deviceWidth, deviceHeight;
    public Context mContext;
    public TextureView textrueView;
    public static FMirrorManager instance;

    /**
     * Creates the instance lazily on the first call; later calls return the same object.
     */
    public static FMirrorManager getInstance() {
        if (instance == null) instance = new FMirrorManager();
        return instance;
    }

    public FMirrorControlSocketCallback controlCallback;
    public FMirrorDataSocketCallback dataCallback;
    public FMirrorAudioSocketCallback audioCallback;
    /**
     * Default ports read by onStartSocket; a change takes effect only if it is made before that
     * call.
     */
    public int mControlPort = 21100;
    public int mDataPort = 21099;
    public int mAudioPort = 21096;
    public Surface mSurface;
    public int encoderCodecSupportType = 1;
    public String mirServerVersion = "3.0";
    public boolean mRotate = false;

    /**
     * Stays null until initDecoderListener runs; it is passed as-is to each PlayerDecoder.
     */
    public PlayerDecoder.DecoderListener mDecListener = null;

    /**
     * Always returns true, since listen errors surface later through each callback's onCompleted.
     */
    public boolean onStartSocket() {
        controlCallback = new FMirrorControlSocketCallback()
                .createControlServer(mControlPort)
                .setListener(new ControlWebsocketListener(this));
        dataCallback = new FMirrorDataSocketCallback()
                .createControlServer(mDataPort)
                .setListener(new DataWebsocketListener(this));
        audioCallback = new FMirrorAudioSocketCallback()
                .createControlServer(mAudioPort)
                .setListener(new AudioWebsocketListener(this));
        return true;
    }

    /**
     * 设备屏幕宽高
     */
    private void setDeviceWH(Context context) {
        // Reads mContext rather than the argument, so mContext must already be set, which
        // startFMirror does first.
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        deviceWidth = metrics.widthPixels;
        deviceHeight = metrics.heightPixels;
        FMirrorControlHelper.getInstance(context).setDeviceWH(deviceWidth, deviceHeight);
    }

    private String intToIp(int i) {

        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
                + "." + (i >> 24 & 0xFF);
    }

    private void setLocalIp(Context context) {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) wifiManager.setWifiEnabled(true);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        String localIp = intToIp(ipAddress);
        FMirrorControlHelper.getInstance(context).setLocalIp(localIp);
    }

    public boolean isFriendReady;
    public String remoteIp;

    public final void sendMessage(String msg) {
        Log.e(TAG, "sendMessage: " + msg + " --- " + isFriendReady);
        // Starts the decoder on every second call
        if (isFriendReady) {
            onSendBdMsg(msg);
            isFriendReady = false;
        } else {
            isFriendReady = true;
        }
    }

    /**
     * Reads all three callbacks, so onStartSocket must have run first.
     */
    private void onSendBdMsg(String data) {
        PlayerDecoder decoder = new PlayerDecoder(dataCallback.getWebsocket(), audioCallback
                .getWebsocket(), controlCallback.getWebsocket(), encoderCodecSupportType,
                mDecListener, null);
        decoder.setSurface(mSurface);
    }

    public void setIsFAudioStart(Context context, boolean success) {
        FMirrorControlHelper.getInstance(context).setStartAudio(success);
    }

    /**
     * 发送视频数据
     */
    public void sendVideoData() {
        // Returns without sending when called before startFMirror.
        if (mContext == null) return;
        FMirrorControlHelper.getInstance(mContext).sendVideoData();
    }

    /**
     * 发送音频数据
     */
    public void sendAudioData() {
        Log.e(TAG, "sendAudioData: ");
        if (mContext == null) return;
        FMirrorControlHelper.getInstance(mContext).sendAudioData();
    }

    /**
     * 禁止发送音频数据
     */
    @Deprecated
    private void sendDisableAACData() {
        Log.e(TAG, "sendVideoData: ");
        if (mContext == null) return;
        FMirrorControlHelper.getInstance(mContext).sendDisableAACData();
    }

    /**
     * 打开音频数据发送
     */
    @Deprecated
    private void sendEnableAACData() {
        Log.e(TAG, "sendVideoData: ");
        if (mContext == null) return;
        FMirrorControlHelper.getInstance(mContext).sendEnableAACData();
    }

    public void sendStopAudioData() {
        Log.e(TAG, "sendStopAudioData: ");
        if (mContext == null) return;
        FMirrorControlHelper.getInstance(mContext).sendStopAudioData();
    }

    public void sendStopVideoData() {
        Log.e(TAG, "sendStopVideoData: ");
        if (mContext == null) return;
        FMirrorControlHelper.getInstance(mContext).sendStopVideoData();
    }

    /**
     * Needs mContext from startFMirror; the helper is torn down before the three servers, and each
     * server is skipped if it was never created.
     */
    public void stopFMirror() {
        FMirrorControlHelper.getInstance(mContext).onSocketDestroy();
        if (null != controlCallback) controlCallback.destroy();
        if (null != dataCallback) dataCallback.destory();
        if (null != audioCallback) audioCallback.destory();
    }

    public void startFMirror(Context context, TextureView textureView, SurfaceTexture surfaceTexture, int width,
                             int height, IReverseScreenListener listener) {
        // Assigned before setDeviceWH and setLocalIp, because both read mContext.
        mContext = context;
        textrueView = textureView;
        setDeviceWH(context);
        setLocalIp(context);
        FMirrorControlHelper.getInstance(context).setListener(listener);
        FMirrorControlHelper.getInstance(context).setTextureView(textureView);
        textrueView.setSurfaceTextureListener(FMirrorControlHelper.getInstance(context));
        textrueView.setOnTouchListener(FMirrorControlHelper.getInstance(context));
        // Started last, after the listeners are in place, using the caller's surface texture and
        // size.
        FMirrorControlHelper.getInstance(context).start(surfaceTexture, width, height);
    }


    public int mViewWidth, mViewHeight;

    public int getmViewWidth() {
        return mViewWidth;
    }

    public void setmViewWidth(int mViewWidth) {
        this.mViewWidth = mViewWidth;
    }

    public int getmViewHeight() {
        return mViewHeight;
    }

    public void setmViewHeight(int mViewHeight) {
        this.mViewHeight = mViewHeight;
    }

    public void setOrientation(int orientation) {
        Log.e(TAG, "setOrientation: ");
        if (mContext == null) return;
        // Ignored until startFMirror has set mContext.
        FMirrorControlHelper.getInstance(mContext).setOrientation(orientation);
    }

    private void initDecoderListener() {
        mDecListener = new MirrorDecoderListener(this);
    }

}
