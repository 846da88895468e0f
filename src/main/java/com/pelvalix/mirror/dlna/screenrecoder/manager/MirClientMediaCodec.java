/*
 * Runs the MediaCodec video encoder that captures the screen. startDisplayManager creates and
 * configures the encoder from MirClientState (mime type, size, bitrate). It may place an EGLRender
 * between a virtual display and the encoder's input surface, then creates the display and starts
 * both. doEncodeWork drains one output buffer per call, adjusts bitrate and frame rate from the
 * receiver's consumed timestamp, and forwards the bytes to MirClientHandler. stopMediaCodec ends
 * the stream, tells the receiver to stop, and releases the render, surface and display.
 */
package com.pelvalix.mirror.dlna.screenrecoder.manager;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;

import com.pelvalix.mirror.dlna.screenrecoder.glec.EGLRender;

import app.mirror.client.FrameUpdateCallback;

import java.io.IOException;
import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class MirClientMediaCodec {
    public final String TAG = "MirClient";

    public static MirClientMediaCodec instance;
    public Context context;
    public MirClientState state;

    public MediaCodec encoder = null; //编码器
    public EGLRender eglRender = null;
    public MediaProjection mediaProjection;
    public Surface inputSurface;
    public MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    public VirtualDisplay virtualDisplay;

    public final int MAX_VIDEO_FPS = 60;
    public final int MIN_VIDEO_FPS = 20;
    /**
     * Each dequeue waits at most 10,000 µs, that is 10 ms, for encoded output.
     */
    public final int TIMEOUT_US = 10000;
    /**
     * A lag of 800,000 µs (0.8 s) between encoded and consumed timestamps triggers a step down. A
     * quarter of it, 200,000 µs, allows a step up.
     */
    public final long LATENCY_THREADHOLD = 800 * 1000;
    /**
     * 1536 * 1024 gives 1,572,864 bits per second, the lower rate. The upper rate on the next
     * line, 1536 * 2048, gives 3,145,728.
     */
    public final int MIN_BITRATE_THRESHOLD = 1536 * 1024; // 1.5M
    public final int MAX_BITRATE_THRESHOLD = 1536 * 2048; // 3M

    public static MirClientMediaCodec getInstance() {

        if (instance == null) {
            instance = new MirClientMediaCodec();
        }
        return instance;
    }

    /**
     * The context is copied once here, so MirClientState must already hold it before the first
     * getInstance. Only createVirtualDisplay(Surface) reads the context from state again.
     */
    public MirClientMediaCodec() {
        state = MirClientState.getInstance();
        context = state.getContext();
    }

    private MediaFormat getMediaFormat(MirClientState state) {
        Log.d(TAG, "system dpi:" + MirClientUtil.getDisplayMetrics(context).densityDpi);
        Log.d(TAG, "mime_type :" + state.getMimeType());
        // The size comes from state, which setEncoderWH may have swapped. The virtual display, by
        // contrast, uses the current display size.
        MediaFormat format = MediaFormat.createVideoFormat(state.getMimeType(), state.getScreenWidth(), state.getScreenHeight());
        format.setInteger(MediaFormat.KEY_BIT_RATE, state.getmBitrate());
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 60);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // KEY_I_FRAME_INTERVAL is measured in seconds, so key frames are requested 100 seconds
        // apart.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 100);
        return format;
    }

    private Surface createEncoderSurface(MediaCodec mCodec, MirClientState state) {
        try {
            // Returns null when configure or createInputSurface throws. getEGLEncoder passes that
            // result on to EGLRender unchanged.
            mCodec.configure(getMediaFormat(state), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            return mCodec.createInputSurface();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public EGLRender getEGLEncoder(MediaCodec mCodec, MirClientState state) {
        Surface encoderSurface = createEncoderSurface(mCodec, state);
        return new EGLRender(encoderSurface, state.getScreenWidth(), state.getScreenHeight(), 60);
    }

    public MediaCodec getEncoder() {
        try {
            return MediaCodec.createEncoderByType(state.getMimeType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void startDisplayManager() {
        try {
            // createDisplaySurface builds the encoder and may build eglRender. With EGL rendering
            // supported, the virtual display draws into the render's decode surface; otherwise it
            // draws straight into the encoder surface.
            Surface surface = createDisplaySurface();
            if (state.isEGLRenderSupport()) {
                inputSurface = eglRender.getDecodeSurface();
            } else {
                inputSurface = surface;
                eglRender = null;
            }
        } catch (IOException e1) {
            // An IOException from encoder creation is only printed, and the display and start
            // steps below still run.
            e1.printStackTrace();
        }

        // From Lollipop on, the display comes from the MediaProjection, and without a projection
        // no virtual display is made. Older releases use DisplayManager with the public and secure
        // flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mediaProjection == null) {
                Log.d(TAG, "MediaProjection initialized error");
            } else {
                virtualDisplay = createVirtualDisplay(mediaProjection, inputSurface);
            }
        } else {
            virtualDisplay = createVirtualDisplay(inputSurface);
        }
        encoderStart();
    }

    private Surface createDisplaySurface() throws IOException {
        encoder = MediaCodec.createEncoderByType(state.getMimeType());
        encoder.configure(getMediaFormat(state), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        Surface surface = encoder.createInputSurface();
        // A new EGLRender is built only while the exit flag is set. stopEncode and stopMediaCodec
        // set that flag, so a restart after a stop gets a fresh render wired to
        // FrameUpdateCallback.
        if (state.isExitCurrentDecoder()) {
            Log.d(TAG, "egl render Width : " + state.getScreenWidth() + " ,Height : " + state.getScreenHeight());
            eglRender = new EGLRender(surface, state.getScreenWidth(), state.getScreenHeight(), 60);
            eglRender.setCallBack(new FrameUpdateCallback(this));
        } else {
            eglRender = null;
        }
        return surface;
    }

    private void encoderStart() {
        try {
            // The encoder is started before the render. An exception from either start is only
            // printed.
            if (encoder != null) {
                encoder.start();
            }
            if (state.isEGLRenderSupport()) {
                Log.d(TAG, "eglRender start");
                if (eglRender != null) {
                    eglRender.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private VirtualDisplay createVirtualDisplay(MediaProjection mediaProjection, Surface surface) {
        if (mediaProjection == null) {
            return null;
        }
        int width = MirClientUtil.getScreenDisplayWidth(context);
        int height = MirClientUtil.getScreenDisplayHeight(context);
        // 50 is the display density in dpi. AUTO_MIRROR lets the virtual display mirror the main
        // display's content.
        return mediaProjection.createVirtualDisplay("TV Screen Mirror", width, height, 50, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface, null, null);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private VirtualDisplay createVirtualDisplay(Surface surface) {
        DisplayManager dm = MirClientUtil.getDisplayManager(MirClientState.getInstance().getContext());
        int width = MirClientUtil.getScreenDisplayWidth(context);
        int height = MirClientUtil.getScreenDisplayHeight(context);
        return dm.createVirtualDisplay("TV Screen Mirror", width, height, 50,
                surface, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_SECURE);
    }

    private void encoderSignalEndOfInputStream() {
        try {
            if (encoder != null) {
                // Pauses of 200 ms surround the end-of-stream signal, before stop and release.
                // encoder is set to null afterwards so later calls skip it. An exception is
                // printed and leaves encoder as it was.
                MirClientUtil.mySleep(200);
                encoder.signalEndOfInputStream();
                MirClientUtil.mySleep(200);
                encoder.stop();
                encoder.release();
                encoder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseOutputBuffer(int index, boolean render) {
        try {
            if (encoder != null) {
                encoder.releaseOutputBuffer(index, render);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null result makes encodeToVideoTrack skip the frame, because its null check fails.
     */
    public ByteBuffer encoderGetOutputBuffer(int index) {
        try {
            return encoder.getOutputBuffer(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private int dequeueOutputBuffer(MediaCodec.BufferInfo info, int timeoutUs) {
        try {
            return encoder.dequeueOutputBuffer(info, timeoutUs);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    private void encoderSetParameters(Bundle params) {
        try {
            if (encoder != null && params != null) {
                encoder.setParameters(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order: a 500 ms pause, then end of stream with stop and release. Next, stopEncode sends
     * "stop", sets the stop and exit flags and stops the render. Finally the input surface and the
     * virtual display are released.
     */
    public void stopMediaCodec() {
        if (encoder != null) {
            MirClientUtil.mySleep(500);
            encoderSignalEndOfInputStream();
        }

        stopEncode();

        if (eglRender != null) {
            eglRender.stop();
            eglRender = null;
        }

        state.setExitCurrentDecoder(true);

        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }

    }

    /**
     * Performs one drain step per call. A format change is only logged, INFO_TRY_AGAIN_LATER means
     * nothing arrived within 10 ms, and other negative codes are filtered out by the index check.
     */
    public void doEncodeWork() {
        int outputBufferIndex;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            outputBufferIndex = dequeueOutputBuffer(mBufferInfo, TIMEOUT_US);
            if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                Log.d(TAG, "MediaCodec INFO_OUTPUT_FORMAT_CHANGED");
            } else if (outputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (outputBufferIndex >= 0) {
                    Log.d(TAG, "doEncodeWork: ");
                    AdjustBitRate(mBufferInfo, state);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        ByteBuffer buffer = encoderGetOutputBuffer(outputBufferIndex);
                        encodeToVideoTrack(buffer);
                    }
                    // The buffer is released only after sendData has copied its bytes. render is
                    // false because the output is not drawn to a surface.
                    releaseOutputBuffer(outputBufferIndex, false);
                }
            }
        }
    }

    private void encodeToVideoTrack(ByteBuffer outputBuffer) {
        // Codec-config buffers are only logged here; they are still sent like frames, with the
        // flag carried in the header.
        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            Log.d(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
        }

        if (mBufferInfo.size == 0) {
            Log.d(TAG, "info.size == 0, drop it.");
            outputBuffer = null;
        } else {
            Log.d(TAG, "got buffer, info: size=" + mBufferInfo.size + ", presentationTimeUs=" + mBufferInfo.presentationTimeUs + ", offset=" + mBufferInfo.offset);
        }
        if (outputBuffer != null) {
            MirClientHandler.getInstance().sendData(outputBuffer, mBufferInfo);
        }
    }

    private void AdjustBitRate(MediaCodec.BufferInfo info, MirClientState state) {
        // Bitrate is adjusted once per receiver report. ts_comsumed 0 means no report has arrived
        // yet. The ready flag is cleared below, so later frames skip adjustment until it is set
        // again.
        long ts_comsumed = state.getTsComsumed();
        boolean isReady = state.isFetchNewComsumedPts();
        if (ts_comsumed == 0 || !isReady) {
            return;
        }
        state.setFetchNewComsumedPts(false);
        // Lag is the frame's presentation time minus the consumed one. For example, 5,000,000 −
        // 4,000,000 = 1,000,000 µs exceeds 800,000, so a bitrate above 1,572,864 drops straight to
        // that value and the render goes to 20 fps.
        if ((info.presentationTimeUs - ts_comsumed) > LATENCY_THREADHOLD && state.getmBitrate() > MIN_BITRATE_THRESHOLD) {
            state.setmBitrate(MIN_BITRATE_THRESHOLD);
            Log.d(TAG, "decrease bit rate" + state.getmBitrate());
            Bundle params = new Bundle();
            // The new rate is applied to the running encoder through PARAMETER_KEY_VIDEO_BITRATE,
            // without reconfiguring it.
            params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, state.getmBitrate());
            encoderSetParameters(params);

            if (eglRender != null) {
                eglRender.initFPs(MIN_VIDEO_FPS);
                Log.d(TAG, "set fps " + MIN_VIDEO_FPS);
            }

        } else if ((info.presentationTimeUs - ts_comsumed) < (LATENCY_THREADHOLD >> 2) && state.getmBitrate() < MAX_BITRATE_THRESHOLD) {
            // A lag under 200,000 µs, for example 5,000,000 − 4,900,000 = 100,000, raises a
            // bitrate below 3,145,728 to that value and sets 60 fps. Lags from 200,000 to 800,000
            // change nothing.
            state.setmBitrate(MAX_BITRATE_THRESHOLD);
            Log.d(TAG, "increase bit rate" + state.getmBitrate());
            Bundle params = new Bundle();
            params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, state.getmBitrate());
            encoderSetParameters(params);

            if (eglRender != null) {
                eglRender.initFPs(MAX_VIDEO_FPS);
                Log.d(TAG, "set fps " + MAX_VIDEO_FPS);
            }

        }
    }

    public void stopEncode() {
        Log.d(TAG, "stopEncode");
        // "stop" goes out on the control socket before the local teardown.
        MirClientSendMessage.getInstance().sendMsg("stop");
        if (eglRender != null) {
            eglRender.stop();
            eglRender = null;
        }
        // The exit flag makes the next createDisplaySurface build a fresh EGLRender. The stop flag
        // set here is the one handlerSending clears before starting the workers.
        state.setExitCurrentDecoder(true);
        state.setStopFlag(true);
    }

    /**
     * Only stores the projection. startDisplayManager uses it to create the virtual display on
     * Lollipop and later.
     */
    public void createMediaProjection(MediaProjection mediaProjection) {
        this.mediaProjection = mediaProjection;
    }
}
