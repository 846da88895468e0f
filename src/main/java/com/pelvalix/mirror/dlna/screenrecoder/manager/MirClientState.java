/*
 * Holds the settings and flags that the mirroring client's threads share, as one lazily created
 * instance. The encoder, socket, watchdog and rotation workers all read and write the same object
 * through getInstance. Most values are public fields with plain getter and setter pairs. None of
 * the setters check or convert their input. destroy drops the static reference, so the next
 * getInstance starts again from the default values written on the fields.
 */
package com.pelvalix.mirror.dlna.screenrecoder.manager;

import android.content.Context;
import android.media.MediaFormat;

import com.koushikdutta.async.http.WebSocket;

public class MirClientState {
    public MirClientState(){
    }

    /**
     * Returns the shared instance. It creates one with field defaults on the first call, and again
     * on the first call after destroy.
     */
    public static MirClientState getInstance(){
        if(instance==null){
            instance=new MirClientState();
        }
        return instance;
    }

    /**
     * Only clears the static reference. Threads that already hold the old object keep reading and
     * writing it, while later getInstance callers get a new one.
     */
    public void destroy(){
        instance=null;
    }

    public static MirClientState instance=null;


    public boolean isStopFlag() {
        return stopFlag;
    }

    public void setStopFlag(boolean stopFlag) {
        this.stopFlag = stopFlag;
    }

    /**
     * Every worker loop shown (encoder, rotation, socket and watchdog) runs while this is false,
     * so setting it true ends them all. EncoderWorkerRunnable clears it before starting its helper
     * threads.
     */
    public boolean stopFlag = false;

    public boolean isExitCurrentDecoder() {
        return ExitCurrentDecoder;
    }

    public void setExitCurrentDecoder(boolean exitCurrentDecoder) {
        this.ExitCurrentDecoder = exitCurrentDecoder;
    }

    /**
     * The inner encode loop in EncoderWorkerRunnable calls doEncodeWork until this turns true. The
     * worker sets it back to false before each pass.
     */
    public boolean ExitCurrentDecoder = false;

    public boolean ismRunStatus() {
        return this.mRunStatus;
    }

    public void setmRunStatus(boolean z) {
        this.mRunStatus = z;
    }

    public boolean mRunStatus = false;

    //OpenGL
    public boolean isEGLRenderSupport() {
        return this.EGLRenderSupport;
    }

    public void setEGLRenderSupport(boolean z) {
        this.EGLRenderSupport = z;
    }

    /**
     * When true, EncoderWorkerRunnable skips its doEncodeWork loop and goes straight to
     * stopMediaCodec after startDisplayManager.
     */
    public boolean EGLRenderSupport = false;


    //WatchDog
    public int getWatchDog() {
        return this.watchDog;
    }

    public void setWatchDog(int watchDog) {
        this.watchDog = watchDog;
    }

    /**
     * WatchDogRunnable adds one about every second. Once the value is above 30, that runnable
     * stops the encode and exits.
     */
    public int watchDog;

//    ScreenSize
    public int getScreenWidth() {
        return this.screenWidth;
    }

    public void setScreenWidth(int width) {
        this.screenWidth = width;
    }

    public int getScreenHeight() {
        return this.screenHeight;
    }

    public void setScreenHeight(int heigth) {
        this.screenHeight = heigth;
    }

    /**
     * Written by RotationCheckRunnable on each portrait/landscape change: one side comes from the
     * display height and the other is fixed at 1920.
     */
    public int screenWidth;
    public int screenHeight;



    public boolean isbEncoderStart() {
        return bEncoderStart;
    }

    public void setbEncoderStart(boolean bEncoderStart) {
        this.bEncoderStart = bEncoderStart;
    }

    public boolean bEncoderStart = false;

    public boolean isFetchNewComsumedPts() {
        return fetchNewComsumedPts;
    }

    public void setFetchNewComsumedPts(boolean fetchNewComsumedPts) {
        this.fetchNewComsumedPts = fetchNewComsumedPts;
    }

    public boolean fetchNewComsumedPts = false;



    public long getTsComsumed() {
        return tsComsumed;
    }

    public void setTsComsumed(long tsComsumed) {
        this.tsComsumed = tsComsumed;
    }

    public long tsComsumed=0;


    public WebSocket getmControlWebSocket() {
        return mControlWebSocket;
    }

    public void setmControlWebSocket(WebSocket mControlWebSocket) {
        this.mControlWebSocket = mControlWebSocket;
    }

    /**
     * Set by MirWebSocketClientControlCallback once the control connection completes.
     */
    public WebSocket mControlWebSocket;



    //Rotation
    public boolean ismRotation() {
        return mRotation;
    }

    public void setmRotation(boolean mRotation) {
        this.mRotation = mRotation;
    }

    /**
     * RotationCheckRunnable only checks the display orientation while this is true.
     */
    public boolean mRotation=false;

    public boolean isEnableClose() {
        return enableClose;
    }

    public void setEnableClose(boolean enableClose) {
        this.enableClose = enableClose;
    }

    public boolean enableClose=false;

    public boolean isAudioPlaying() {
        return isAudioPlaying;
    }

    public void setAudioPlaying(boolean audioPlaying) {
        isAudioPlaying = audioPlaying;
    }

    public boolean isAudioPlaying=false;

    public int getmCodecSupport() {
        return mCodecSupport;
    }

    public void setmCodecSupport(int mCodecSupport) {
        this.mCodecSupport = mCodecSupport;
    }

    public int mCodecSupport = CODEC_AVC_FLAG;
    /**
     * The codec constants are separate bits, AVC = 1 and HEVC = 2, so a set of codecs fits in one
     * int. For example, AVC | HEVC = 3.
     */
    public static int CODEC_AVC_FLAG = 1 << 0;
    public static int CODEC_HEVC_FLAG = 1 << 1;

    public int getEncoderCodecSupportType() {
        return EncoderCodecSupportType;
    }

    public void setEncoderCodecSupportType(int encoderCodecSupportType) {
        EncoderCodecSupportType = encoderCodecSupportType;
    }

    public int EncoderCodecSupportType = CODEC_AVC_FLAG;





    public int getmEncoderCodecType() {
        return mEncoderCodecType;
    }

    public void setmEncoderCodecType(int mEncoderCodecType) {
        this.mEncoderCodecType = mEncoderCodecType;
    }

    public int mEncoderCodecType = CODEC_AVC_FLAG;

    public int getDefaultBitrate() {
        return defaultBitrate;
    }

    public void setDefaultBitrate(int defaultBitrate) {
        this.defaultBitrate = defaultBitrate;
    }

    /**
     * 3 * 1024 * 1024 = 3,145,728. EncoderWorkerRunnable also resets mBitrate to this same number
     * at the start of each run.
     */
    public int defaultBitrate=3*1024*1024;

    public int getmBitrate() {
        return mBitrate;
    }

    public void setmBitrate(int mBitrate) {
        this.mBitrate = mBitrate;
    }

    public int mBitrate=3*1024*1024;

    public long getMframeindex() {
        return mframeindex;
    }

    public void setMframeindex(long mFrameindex) {
        this.mframeindex = mFrameindex;
    }

    /**
     * Reset to 0 by EncoderWorkerRunnable and advanced by one per buffer that SocketWorkerRunnable
     * sends. Only its low 8 bits go onto the wire.
     */
    public long mframeindex = 0;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context context;


    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public String serverIp;

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Defaults to H.264/AVC, matching the CODEC_AVC_FLAG defaults above.
     */
    public String mimeType = MediaFormat.MIMETYPE_VIDEO_AVC;

}
