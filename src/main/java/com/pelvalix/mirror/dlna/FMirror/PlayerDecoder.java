/*
 * Works as a set of threads around two queues: setVideoData and setAudioData copy incoming bytes
 * into mVideoFrames and mAudioFrames, the feed thread moves video frames into the decoder's input
 * buffers, the decoder thread renders the output, and the audio thread writes PCM to an
 * AudioTrack. The decoder thread publishes the codec in mDecoder, and the feed thread waits until
 * that is non-null. outputDone is the stop signal every loop checks, and MirServerStop is the
 * single shutdown path, run at most once, which the watchdog and a decoder failure also use.
 */
package com.pelvalix.mirror.dlna.FMirror;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.koushikdutta.async.http.WebSocket;
import com.pelvalix.mirror.dlna.interfaces.IReverseScreenListener;
import com.pelvalix.mirror.dlna.interfaces.ITVRotationListener;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.mirror.dlna.socket.AudioDataCallback;
import app.mirror.dlna.socket.AudioPlayRunnable;
import app.mirror.dlna.socket.AudioStreamClosedCallback;
import app.mirror.dlna.socket.AudioStringCallback;
import app.mirror.dlna.socket.ControlSocketClosedCallback;
import app.mirror.dlna.socket.ControlStringCallback;
import app.mirror.dlna.socket.VideoDataCallback;
import app.mirror.dlna.socket.VideoDecoderRunnable;
import app.mirror.dlna.socket.VideoFeedRunnable;
import app.mirror.dlna.socket.VideoSocketClosedCallback;
import app.mirror.dlna.socket.VideoStringCallback;
import app.mirror.dlna.socket.WatchDogRunnable;

/**
 * 反向投屏播放器：把电视发来的视频帧（H.264/H.265）用 MediaCodec 解码到 Surface 上，音频（PCM）用
 * AudioTrack 播放。构造时接管三个 socket 的回调（数据、音频、控制），并启动音频线程和看门狗线程；
 * setSurface 之后启动视频解码线程和送帧线程。
 */
public class PlayerDecoder {
    public String TAG = "PlayerDecoder";

    /**
     * 电视旋转监听，TVRotation 变化时通知
     */
    public static ITVRotationListener rotationListener;

    /**
     * 编码类型，与 START:ip:type 一致：1 H.264，2 H.265
     */
    public static final int CODEC_AVC_FLAG = 1;
    public static final int CODEC_HEVC_FLAG = 2;

    public static final int AUDIO_SAMPLE_RATE = 44100;
    /**
     * 10,000 µs, so each dequeue call waits at most 10 ms before its loop checks outputDone again.
     */
    public static final int TIMEOUT_US = 10000;
    /**
     * 看门狗每秒加一，收到数据或 live 清零；超过这个值（约 30 秒没有电视的消息）就结束
     */
    public static final int WATCH_DOG_MAX = 30;

    public WebSocket mVideoDataSocket;
    public WebSocket mAudioSocket;
    public WebSocket mControlSocket;
    public int mCodecType;
    public DecoderListener mDecListener;
    public IReverseScreenListener mReverseScreenListener;

    public Surface mSurface;
    public MediaCodec mDecoder;
    public MediaCodec.BufferInfo mVideoInfo = new MediaCodec.BufferInfo();
    public AudioTrack mAudioTrack;

    /**
     * Read once, when the decoder thread configures the codec; later changes reach the UI through
     * setUiHw but not the running decoder.
     */
    public int mFrameWidth = 1920;
    public int mFrameHeigh = 1080;
    public int mRotate = 0;
    public long mRotateUs = 0;
    public int TVRotation = -1;
    public boolean isOsVersion = false;

    public long VideoStreamRecvNum = 0;
    public long AudioStreamRecvNum = 0;
    public long mAudioSamplePTS = 0;
    public long audio_recv_ts = 0;

    public boolean enableAudio = true;
    public boolean enableAudioSync = false;
    public volatile boolean isStartAudio = false;
    /**
     * Set to true by MirServerStop or when the decoder loop ends, and never reset, so an instance
     * cannot be restarted.
     */
    public volatile boolean outputDone = false;

    /**
     * Incremented by the watchdog thread and reset from other threads through ClearWatchDog;
     * volatile so each side reads the latest value.
     */
    public volatile int mWatchDogStatus = 0;

    /**
     * Unbounded, so offer always succeeds and producers never block; MirServerStop empties both
     * queues.
     */
    public final LinkedBlockingQueue<VideoFrame> mVideoFrames = new LinkedBlockingQueue<>();
    public final LinkedBlockingQueue<byte[]> mAudioFrames = new LinkedBlockingQueue<>();

    public Thread mVideoDecoderThread;
    public Thread mVideoFeedThread;
    public Thread mAudioThread;
    public Thread mWatchDogThread;

    /**
     * Main-thread handler, so that DecoderListener.SetUIHw runs on the UI thread.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Checked and set under the instance lock in MirServerStop and setSurface, so a stop and a
     * thread start cannot interleave.
     */
    public volatile boolean isStop = false;

    public PlayerDecoder(WebSocket dataSocket, WebSocket audioSocket, WebSocket controlSocket, int codecType,
                         DecoderListener decoderListener, IReverseScreenListener reverseScreenListener) {
        mVideoDataSocket = dataSocket;
        mAudioSocket = audioSocket;
        mControlSocket = controlSocket;
        mCodecType = codecType;
        mDecListener = decoderListener;
        mReverseScreenListener = reverseScreenListener;
        Log.d(TAG, "new PlayerDecoder codecType:" + codecType);

        // 三个 socket 可能尚未连上（为 null），连上的才接管
        if (mVideoDataSocket != null) {
            mVideoDataSocket.setDataCallback(new VideoDataCallback(this));
            mVideoDataSocket.setStringCallback(new VideoStringCallback(this));
            mVideoDataSocket.setClosedCallback(new VideoSocketClosedCallback(this));
        }
        if (mAudioSocket != null) {
            mAudioSocket.setDataCallback(new AudioDataCallback(this));
            mAudioSocket.setStringCallback(new AudioStringCallback(this));
            mAudioSocket.setClosedCallback(new AudioStreamClosedCallback(this));
        }
        if (mControlSocket != null) {
            mControlSocket.setStringCallback(new ControlStringCallback(this));
            mControlSocket.setClosedCallback(new ControlSocketClosedCallback(this));
        }

        // Audio and the watchdog start at once, before any surface, so sound can play and the
        // timeout counts even if setSurface is never called.
        mAudioThread = new Thread(new AudioPlayRunnable(this), "ReverseAudio");
        mAudioThread.start();
        mWatchDogThread = new Thread(new WatchDogRunnable(this), "ReverseDog");
        mWatchDogThread.start();
    }

    /**
     * 设置解码输出的 Surface，并启动解码线程和送帧线程（只启动一次）
     */
    public void setSurface(Surface surface) {
        // Stored on every call, but the decoder reads mSurface only when it configures the codec.
        mSurface = surface;
        synchronized (this) {
            // Both tests share the lock with MirServerStop: a call after stop, or any call after
            // the first, starts no threads.
            if (isStop || mVideoDecoderThread != null) {
                return;
            }
            mVideoDecoderThread = new Thread(new VideoDecoderRunnable(this), "ReverseVideoDecoder");
            mVideoFeedThread = new Thread(new VideoFeedRunnable(this), "ReverseVideoFeed");
        }
        mVideoDecoderThread.start();
        mVideoFeedThread.start();
    }

    /**
     * 一帧视频（已去掉头部），放入队列等送帧线程送进解码器
     */
    public void setVideoData(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        // After a stop, incoming frames are dropped instead of queued.
        if (outputDone) {
            return;
        }
        // The bytes are copied out, which also moves the buffer's position to its limit.
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);
        // The timestamp and flags are taken from info now, so the caller may reuse info
        // afterwards.
        mVideoFrames.offer(new VideoFrame(data, info.presentationTimeUs, info.flags));
    }

    /**
     * 一段 PCM 音频（已去掉 PTS），放入队列等音频线程播放
     */
    public void setAudioData(ByteBuffer buffer, long pts) {
        if (outputDone) {
            return;
        }
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);
        mAudioFrames.offer(data);
    }

    /**
     * 把帧宽高和旋转交给 DecoderListener，在主线程调整显示
     */
    public void setUiHw() {
        // Read into locals so the posted Runnable reports the width, height and rotations as they
        // were at this call, even if the fields change before the main thread runs it.
        final DecoderListener listener = mDecListener;
        if (listener == null) {
            return;
        }
        final int width = mFrameWidth;
        final int height = mFrameHeigh;
        final int rotate = mRotate;
        final int tvRotation = TVRotation;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.SetUIHw(width, height, rotate, tvRotation, PlayerDecoder.this);
            }
        });
    }

    /**
     * 收到数据，看门狗清零
     */
    public void ClearWatchDog() {
        mWatchDogStatus = 0;
    }

    /**
     * 看门狗线程：每秒加一，长时间收不到电视的数据或 live 就结束
     */
    public void sendDog() {
        while (!isStop) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // An interrupt ends the watchdog without stopping the session.
                return;
            }
            mWatchDogStatus++;
            // With no ClearWatchDog calls, the counter reaches 31, the first value above 30, after
            // about 31 seconds, and the session stops.
            if (mWatchDogStatus > WATCH_DOG_MAX) {
                Log.w(TAG, "watch dog timeout, stop");
                MirServerStop();
                return;
            }
        }
    }

    /**
     * 视频解码线程：按电视的编码类型创建解码器，输出渲染到 Surface
     */
    public void doVideoDecoderThingie() {
        // Only 2 selects HEVC; 1 and every other value use AVC.
        String mimeType = mCodecType == CODEC_HEVC_FLAG ? MediaFormat.MIMETYPE_VIDEO_HEVC : MediaFormat.MIMETYPE_VIDEO_AVC;
        MediaCodec decoder;
        try {
            decoder = MediaCodec.createDecoderByType(mimeType);
            MediaFormat format = MediaFormat.createVideoFormat(mimeType, mFrameWidth, mFrameHeigh);
            decoder.configure(format, mSurface, null, 0);
            decoder.start();
        } catch (Exception e) {
            Log.e(TAG, "create decoder " + mimeType + " failed", e);
            if (mReverseScreenListener != null) {
                // The listener gets onError with 10001 and then, through MirServerStop, onExit.
                mReverseScreenListener.onError(10001, "解码器创建失败:" + mimeType);
            }
            MirServerStop();
            return;
        }
        Log.d(TAG, "decoder started:" + mimeType + " " + mFrameWidth + "x" + mFrameHeigh);
        // Published only after start succeeds; the feed thread waits for this before it takes
        // frames.
        mDecoder = decoder;

        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        try {
            while (!outputDone) {
                // A negative index other than a format change, such as try-again-later after the
                // 10 ms timeout, just loops back to check outputDone.
                int index = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (index >= 0) {
                    // true renders the frame to the surface; without a surface the buffer is only
                    // given back.
                    decoder.releaseOutputBuffer(index, mSurface != null);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        Log.d(TAG, "decoder end of stream");
                        break;
                    }
                } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    Log.d(TAG, "decoder output format changed:" + decoder.getOutputFormat());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "decode failed", e);
        }

        // 送帧线程结束后再释放解码器
        outputDone = true;
        try {
            if (mVideoFeedThread != null) {
                // Waits at most one second for the feed thread, which sees outputDone within one
                // poll or dequeue timeout.
                mVideoFeedThread.join(1000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mDecoder = null;
        try {
            // stop can throw in an error state; the catch lets release still run.
            decoder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        decoder.release();
        Log.d(TAG, "decoder released");
    }

    /**
     * 送帧线程：把队列里的帧送进解码器
     */
    public void doVideoDecoderFeed() {
        try {
            while (!outputDone) {
                // Read into a local so the null test and the calls below use the same codec.
                MediaCodec decoder = mDecoder;
                if (decoder == null) {
                    Thread.sleep(10);
                    continue;
                }
                // The 100 ms timeout keeps the loop checking outputDone while no frames arrive.
                VideoFrame frame = mVideoFrames.poll(100, TimeUnit.MILLISECONDS);
                if (frame == null) {
                    continue;
                }
                int index = -1;
                // Retries in 10 ms steps until an input slot frees, holding the frame meanwhile.
                while (!outputDone && index < 0) {
                    index = decoder.dequeueInputBuffer(TIMEOUT_US);
                }
                // Negative only when the stop came during the wait; the held frame is dropped.
                if (index < 0) {
                    break;
                }
                ByteBuffer inputBuffer = decoder.getInputBuffer(index);
                inputBuffer.clear();
                // A frame larger than the input buffer throws BufferOverflowException, which ends
                // this thread through the catch below.
                inputBuffer.put(frame.data);
                // The flags from setVideoData's BufferInfo pass through unchanged, so codec-config
                // and end-of-stream markings reach the decoder.
                decoder.queueInputBuffer(index, 0, frame.data.length, frame.ptsUs, frame.flags);
            }
        } catch (Exception e) {
            Log.e(TAG, "feed decoder failed", e);
        }
    }

    /**
     * 音频线程：AudioTrack 播放 PCM（44100Hz、双声道、16 位）
     */
    public void doAudioPlay() {
        AudioTrack audioTrack;
        try {
            int minBufferSize = AudioTrack.getMinBufferSize(AUDIO_SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT);
            // Math.max keeps the buffer at 4096 bytes or more, which also covers a negative error
            // code from getMinBufferSize.
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, AUDIO_SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBufferSize, 4096), AudioTrack.MODE_STREAM);
            audioTrack.play();
        } catch (Exception e) {
            Log.e(TAG, "create AudioTrack failed", e);
            // On failure isStartAudio stays false and mAudioTrack stays null, and the session goes
            // on without sound.
            return;
        }
        mAudioTrack = audioTrack;
        // AudioTrack 已开始播放：此后收到的音频才放进队列（见 AudioDataCallback）
        isStartAudio = true;
        try {
            while (!outputDone) {
                byte[] pcm = mAudioFrames.poll(100, TimeUnit.MILLISECONDS);
                if (pcm != null) {
                    // In stream mode, write blocks until the data is taken, which paces this loop.
                    audioTrack.write(pcm, 0, pcm.length);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Cleared before the track is stopped and released here, on the thread that created it.
        mAudioTrack = null;
        try {
            audioTrack.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        audioTrack.release();
    }

    /**
     * 结束播放：停止各线程，关闭 socket，通知监听。多次调用只执行一次
     */
    public void MirServerStop() {
        // The check and the set share one lock, so when several callers arrive, such as the
        // watchdog and the decoder thread, only the first goes on.
        synchronized (this) {
            if (isStop) {
                return;
            }
            isStop = true;
        }
        Log.d(TAG, "MirServerStop");
        // The decoder and audio loops see this and exit, each releasing its own codec or track;
        // nothing is released here.
        outputDone = true;
        // outputDone is set before the queues are cleared, so setVideoData and setAudioData stop
        // adding to them.
        mVideoFrames.clear();
        mAudioFrames.clear();
        if (mControlSocket != null) {
            mControlSocket.close();
        }
        if (mVideoDataSocket != null) {
            mVideoDataSocket.close();
        }
        if (mAudioSocket != null) {
            mAudioSocket.close();
        }
        if (mReverseScreenListener != null) {
            // onExit runs on the thread that called stop, for example the watchdog thread, not the
            // main thread.
            mReverseScreenListener.onExit();
        }
    }

    /**
     * 一帧待解码的视频
     */
    public static class VideoFrame {
        public final byte[] data;
        public final long ptsUs;
        public final int flags;

        public VideoFrame(byte[] data, long ptsUs, int flags) {
            this.data = data;
            this.ptsUs = ptsUs;
            this.flags = flags;
        }
    }

    public interface DecoderListener {
        /**
         * Called on the main thread by setUiHw, with the values as they were when setUiHw was
         * called.
         */
        void SetUIHw(int width, int height, int rotate, int tvRotation, PlayerDecoder decoder);

        void setStaus(String status, PlayerDecoder decoder);
    }
}
