/*
 * Opens the listeners for a mirroring session: a WebSocket control server on port 21100 at path
 * "/", plus two DataSocketServer listeners for video (base port 21200, count 10) and audio (base
 * port 21210, count 3). Each listener gets a callback object built with this instance. The
 * Set...Socket methods keep one current control, video and audio socket in static fields, and the
 * static getters read them back. Because those fields are static, every instance and every caller
 * shares them. close stops the listeners but does not touch the current sockets.
 */
package com.pelvalix.mirror.dlna.services;

import android.util.Log;

import com.jalvovia.shz.multicast.task.DataSocket;
import com.jalvovia.shz.multicast.task.DataSocketServer;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.WebSocket;
import com.koushikdutta.async.http.server.AsyncHttpServer;

import app.mirror.common.log.DebugLog;

import app.mirror.client2.AudioSocketCallback;
import app.mirror.client2.ControlServerListenCallback;
import app.mirror.client2.ControlSocketCallback;
import app.mirror.client2.VideoSocketCallback;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DeactiveConnection {
    /**
     * Static, so a socket set through one instance replaces, and if it is open closes, a socket
     * set through any other instance.
     */
    public static WebSocket mControlSocket;
    public static DataSocket mVideoSocket;
    public static DataSocket mAudioDataSocket;
    public AsyncHttpServer mControlServer = null;
    public int mControlPort = 21100;
    public String TAG = "DeactiveConnection";
    public int VideoDataSocketNum = 10;
    public int AudioDataSocketNum = 3;
    public boolean mStopFlag = false;
    public boolean mstopSocket = false;
    public CompletedCallback mCallback;
    public int mVideoDataSocketPortBase = 21200;
    public int mAudioDataSocketPortBase = 21210;
    public Lock connectionlock = new ReentrantLock();
    public DataSocketServer mVideoSocketServer = null;
    public DataSocketServer mAudioSocketServer = null;
    /**
     * Field initializers run before the constructor body, so these callbacks already exist when
     * the constructor registers them with the servers.
     */
    public DataSocketServer.SocketRequestCallback VideoSocketServerCallback =
            new VideoSocketCallback(this);
    public DataSocketServer.SocketRequestCallback AudioSocketServerCallback =
            new AudioSocketCallback(this);
    public AsyncHttpServer.WebSocketRequestCallback ControlsocketCallback =
            new ControlSocketCallback(this);
    public CompletedCallback mControlCallback = new ControlServerListenCallback(this);

    public DeactiveConnection(CompletedCallback callback)
    {
        if (mControlServer == null) {
            mControlServer = new AsyncHttpServer();
            mControlServer.websocket("/", null, ControlsocketCallback);
            mControlServer.setErrorCallback(mControlCallback);
            // The error callback is registered before listen, so a failure while binding the port
            // reaches ControlServerListenCallback.
            mControlServer.listen(mControlPort);
            Log.d(TAG, "Control Server Listen");
        }

        if (mVideoSocketServer == null) {
            mVideoSocketServer = new DataSocketServer(mVideoDataSocketPortBase,
                    VideoSocketServerCallback, VideoDataSocketNum);
        }
        if (mAudioSocketServer == null) {
            mAudioSocketServer = new DataSocketServer(mAudioDataSocketPortBase,
                    AudioSocketServerCallback,AudioDataSocketNum);
        }

        mCallback = callback;
    }

    public static WebSocket getControlWebSocket() {
        return mControlSocket;
    }

    public static DataSocket getVideoSocket() {
        return mVideoSocket;
    }

    public static DataSocket getAudioSocket() {
        return mAudioDataSocket;
    }

    /**
     * The new socket is stored before the old one is closed, so while the old socket is closing
     * the static field already points to its replacement. An old socket that is null or already
     * closed is simply overwritten without a close call.
     */
    public final void SetControlSocket(WebSocket socket) {
        if (mControlSocket != null && mControlSocket.isOpen()) {
            DebugLog.log(DebugLog.newMessage("Closed opened control socket:"), mControlSocket, TAG);
            WebSocket lastsocket = mControlSocket;
            mControlSocket = socket;
            lastsocket.close();
        } else{
            mControlSocket = socket;
        }
    }

    /**
     * Same replace-then-close order as SetControlSocket, applied to the video channel.
     */
    public final void SetVideoDataSocket(DataSocket socket){
        if (mVideoSocket != null && mVideoSocket.isOpen()) {
            Log.d(TAG, "Closed opened video socket:");
            DataSocket lastvideosocket = mVideoSocket;
            mVideoSocket = socket;
            lastvideosocket.close();
        }else{
            mVideoSocket = socket;
        }
    }

    /**
     * Same replace-then-close order as SetControlSocket, applied to the audio channel.
     */
    public final void SetAudioDataSocket(DataSocket socket){
        if (mAudioDataSocket != null && mAudioDataSocket.isOpen()) {
            Log.d(TAG, "Closed opened Audio socket:");
            DataSocket oldaudiosocket = mAudioDataSocket;
            mAudioDataSocket = socket;
            oldaudiosocket.close();
        }else{
            mAudioDataSocket = socket;
        }
    }

    /**
     * Only mControlServer is reset to null. The video and audio server fields keep their stopped
     * instances. The static sockets stay as they are, so the getters still return them after
     * close.
     */
    public void close(){
        if(mControlServer != null) {
            mControlServer.stop();
            mControlServer = null;
            Log.d(TAG, "Control Server Listen");
        }

        if(mVideoSocketServer != null) {
            mVideoSocketServer.stop();
        }

        if(mAudioSocketServer != null){
                mAudioSocketServer.stop();
        }
    }
}
