/*
 * Streams the device screen to a remote receiver from an abstract Android foreground Service. The
 * START intent supplies a server address, a MediaProjection token and quality settings, and the
 * service opens a WebSocket control channel plus video and audio socket clients to that server.
 * EncoderWorker repeatedly builds a MediaCodec surface encoder (AVC or HEVC) that a virtual
 * display feeds, either directly or through EGLRender. sendData turns each encoded buffer into a
 * MediaFrameInfo on VideoList, and VideoSocketWorker polls that queue and sends; AudioSocketWorker
 * does the same for AudioList. The threads coordinate through the mStopFlag and ExitCurrentDecoder
 * flags: stopEncode raises both, while a rotation or size change raises only ExitCurrentDecoder so
 * the encoder is rebuilt at new dimensions.
 */
package com.pelvalix.mirror.dlna.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.jalvovia.shz.multicast.callback.AudioCallback;
import com.jalvovia.shz.multicast.model.MediaFrameInfo;
import com.jalvovia.shz.multicast.model.PTSList;
import com.jalvovia.shz.multicast.task.CastSocketClientTask;
import com.jalvovia.shz.multicast.task.SocketClientTask;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;
import com.pelvalix.mirror.dlna.screenrecoder.glec.EGLRender;
import com.pelvalix.mirror.dlna.screenrecoder.manager.MirClientUtil;

import app.mirror.client2.ActionReceiver;
import app.mirror.client2.AudioDataCallback;
import app.mirror.client2.ControlConnectCallback;
import app.mirror.client2.EglCallback;
import app.mirror.client2.StartedNotifier;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Subclasses supply initNotification. Most state lives in public fields that the encoder, socket,
 * watchdog and rotation threads read and write directly. Only codec draining and codec teardown
 * are serialized, through videoLock and audioLock.
 */
public abstract class MirClientService extends Service {
    public String TAG = "MirClientService";
    /**
     * Static, so it outlives one instance. START sets it from the "serverip" extra and uses it for
     * the WebSocket URL and both socket clients; onDestroy clears it to null.
     */
    public static String CurrerntServerIp;
    public MediaCodec encoder = null;
    public MediaCodec encoderAudio = null;
    public Thread encoderThread = null;
    public Thread videoSocketThread = null;
    public Thread audioSocketThread = null;
    public EGLRender eglRender;
    public static final String ID = "channel_1";
    public static final String NAME = "前台服务";
    public Point resolution = new Point();
    public VirtualDisplay virtualDisplay = null;

    public WebSocket mWebControlSocket = null;

    public int deviceWidth;
    public int deviceHeight;
    /**
     * Starts true, so every worker loop is idle until EncoderWorker.run clears it. stopEncode sets
     * it back to true, and each loop exits at its next check.
     */
    public boolean mStopFlag = true;
    /**
     * Ends the inner drain loop and, with it, the current encoder session, so EncoderWorker
     * rebuilds the encoder and virtual display. Set by rotation changes, both setSize variants,
     * stopEncode and stopClient.
     */
    public boolean ExitCurrentDecoder = false;

    /**
     * WatchDogWorker raises this once per 10 of its ticks. Above 30 it calls stopEncode unless
     * isSaveFile is set.
     */
    public int mWatchDog = 0;
    /**
     * Holds the last display rotation modulo 2 (0 or 1). checkScreenRotation compares against it,
     * so starting at rotation 0 or 180 produces no change on the first check.
     */
    public int mLastRotion = 0;
    public final int MAX_VIDEO_FPS = 30;
    //for frame resolution change
    public int mScreenDisplayWidth = 1080;
    public int mScreenDisplayHeight = 1080;

    /**
     * mWidth/mHeight are the encoder frame size. The mScreenDisplay pair is the capture size
     * computed per orientation; in landscape checkScreenRotation crosses them over.
     */
    public int mWidth = 1080;
    public int mHeight = 1920;

    /**
     * Floor and ceiling for the adaptive bitrate controller. mBitrate is the value given to the
     * encoder at configure time and in later setParameters calls.
     */
    public int MinBitrateThreshold = 400_000;
    public int MaxBitrateThreshold = 6_000_000;
    public int mBitrate = 600_000;


    public int video_fps = MAX_VIDEO_FPS;
    /**
     * Wait for dequeueOutputBuffer in microseconds, i.e. 10 ms per doEncodeWork call.
     */
    public final int TIMEOUT_US = 10000;
    /**
     * The bitrate controller skips its check while this is 0.
     */
    public long comsumed_ts = 0;
    public boolean fetch_new_comsumed_pts = false;
    public long fetch_ticket = 0;
    /**
     * Latency sample compared with 500/800/1200 for decreases and 20/40/100 for increases.
     * fetch_new_comsumed_pts marks it as fresh; whichever adjust method acts first clears that
     * mark.
     */
    public long fetch_latency_vdata = 0;
    /**
     * Running count of header plus payload bytes handed to the video client. It grows even when
     * the send then fails.
     */
    public long sendVideoSize =0;

    public boolean enable_AAC = false;

    public boolean mRotation = false;
    public boolean enableClose = false;

    public String mDeviceinfo = null;

    public String mime_type = MediaFormat.MIMETYPE_VIDEO_AVC;
    public String mime_type_audio = MediaFormat.MIMETYPE_AUDIO_AAC;
    public byte[] sps = null;
    public byte[] pps = null;
    public MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    public boolean enableEgl = true;
    /**
     * Only its low 8 bits go on the wire, so the index wraps every 256 frames.
     */
    public long mframeindex = 0;


    //compability
    public int mCodecSupport = CODEC_AVC_FLAG;
    public static int CODEC_AVC_FLAG = 1 << 0;
    public static int CODEC_HEVC_FLAG = 1 << 1;
    /**
     * Instance fields start from the static flag values, which are already set before any instance
     * exists, so all three begin as 1 (AVC). createDisplaySurface picks HEVC only when
     * mEncoderCodecType is exactly CODEC_HEVC_FLAG.
     */
    public int mEncoderCodecType = mCodecSupport;
    /**
     * CheckEncoderSupportCodec ORs bits into this and never clears them. A device with both AVC
     * and HEVC encoders ends at 1|2 = 3.
     */
    public int EncoderCodecSupportType = mCodecSupport;
    public boolean EncoderCodecSupportH265 = false;
    //end compablity

    public String MirClientVersion = "3.0";

    /**
     * Created fresh on each START. VideoSocketWorker clears VideoList and PtsList and sets them to
     * null when it exits, so every producer checks for null before adding.
     */
    public LinkedBlockingQueue<MediaFrameInfo> VideoList = null;
    public LinkedBlockingQueue<MediaFrameInfo> AudioList = null;
    public LinkedBlockingQueue<PTSList> PtsList = null;

    public boolean isAudioPlaying = false;
    public long BaseTicket = 0;

    /**
     * Fair locks (true), so waiting threads acquire in arrival order. videoLock wraps each
     * doEncodeWork drain and the encoder stop; audioLock wraps the audio encoder stop in
     * onDestroy.
     */
    public ReentrantLock audioLock = new ReentrantLock(true);
    public ReentrantLock videoLock = new ReentrantLock(true);

    public SharedPreferences preferences = null;
    public boolean forceRaw = false;

    /*audio part*/
    public AudioRecord mRecorder = null;
    /**
     * Replaced in startRecording by AudioRecord.getMinBufferSize for the configured rate, channel
     * mask and encoding.
     */
    public int BUFFER_SIZE_IN_BYTES = 1024;
    /**
     * Control WebSocket, video data and audio data ports on the server. The two port-number fields
     * are passed to the socket client constructors alongside them.
     */
    public long mControlPort = 21100;
    public long mDataSocketPort = 21200;
    public long mAudioSocketPort = 21210;
    public int mVideoPortNumber = 10;
    public int mAudioPortNumber = 3;
    public static final long mOldPort = 20098;

    public OnScreenCallBack onScreenCallBack;

    public boolean supportAAC = false;
    public boolean isGameMode = false;
    public boolean isRequestSyncKeyFrameSupport = false;
    public boolean isConstWifi = false;
    /**
     * Static one-shot request: flush() sets it, and encoderFlush clears it after asking the
     * encoder for a sync frame.
     */
    public static boolean needFlush = false;

    /**
     * Levels 0..2 choose EGL use, frame rate and bitrate in setLevelDevice; DeviceLevelMax equals
     * DeviceLevelHigh.
     */
    public int mDeviceLevel = 1;
    public int mRawBitrate = 16_000_000;

    public static final int DeviceLevelLow = 0;
    public static final int DeviceLevelMedium = 1;
    public static final int DeviceLevelHigh = 2;
    public static final int DeviceLevelMax = 2;

    /**
     * Static so getRunstatus can be called without an instance. onDestroy resets it to false.
     */
    public static boolean mRunStatus = false;

    public boolean enableFileDebug = false;

    /**
     * Size codes used by setDefaultSize, setSize and checkScreenRotation. Any value outside 0..3
     * falls into the raw branch of setDefaultSize and setSize(int), and into the 1080p branch of
     * checkScreenRotation.
     */
    public static final int ResoutionSize_raw =      0;
    public static final int ResoutionSize_1080p =    1;
    public static final int ResoutionSize_720p  =    2;
    public static final int ResoutionSize_360p  =    3;


    public int ResolutionSize = ResoutionSize_1080p;


    public MediaProjection mediaProjection = null;
    public boolean receiverRegister = false;

    /**
     * Registered for the "ACTION_ALL" action only on Android Q and later. receiverRegister guards
     * against registering or unregistering it twice.
     */
    public BroadcastReceiver audioBroadcastReceiver = new ActionReceiver(this);

    /**
     * Hooks for a host component to receive raw screen info bytes or a captured Bitmap, set
     * through setOnScreenCallBack.
     */
    public interface OnScreenCallBack {
        void onScreenInfo(byte[] array);

        void onCutScreen(Bitmap bitmap);
    }


    public void setOnScreenCallBack(OnScreenCallBack onScreenCallBack) {
        this.onScreenCallBack = onScreenCallBack;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Consumer side of VideoList: one frame per iteration goes to mVideoDataClient, in queue
     * order.
     */
    public class VideoSocketWorker implements Runnable {
        @Override
        public void run() {
            int mPriority = Thread.currentThread().getPriority();

            Log.d(TAG, "SocketWorker enter priority " + mPriority);

            Thread.currentThread().setPriority(mPriority);

            while (!mStopFlag) {
                // VideoList is null before START or after this worker's own cleanup, so the loop
                // backs off with mySleep(1) instead of failing.
                if(VideoList == null) {
                    MirClientUtil.mySleep(1);
                    continue;
                }

                if (VideoList.size() > 1) {
                    Log.d(TAG, "video List size: " + VideoList.size());
                }

                // poll does not block. On an empty queue the thread yields and retries, so this
                // loop spins while the encoder is idle.
                MediaFrameInfo frameInfo = VideoList.poll();
                if (frameInfo == null) {
                    Thread.yield();
                    continue;
                }

                // Writes to the debug video file only when enableFileDebug is on and the file is
                // open; otherwise it returns immediately.
                saveVideooFile(frameInfo.getData());

                {
                    // Example: mframeindex 300 gives index 300 & 0xFF = 44. The counter advances
                    // only after a successful send, so a failed frame reuses its index.
                    byte mindex = (byte) (mframeindex & 0xFF);

                    String mHeader = new String(frameInfo.getHeader(),StandardCharsets.UTF_8);
                    String[] parts = mHeader.split(",");
                    // Counted before the send, so bytes of a failing frame are included.
                    sendVideoSize += frameInfo.getHeader().length + frameInfo.getData().length;
                    try {
                        mVideoDataClient.sendData(mindex, frameInfo.getHeader(), frameInfo.getData());
                        mframeindex++;
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (mVideoDataClient != null)
                            mVideoDataClient.close();
                        mVideoDataClient = null;
                        Log.d(TAG, "sendDataBySocket close mVideoDataClient");
                        break;
                    }
                }
            }//end while(!mStopFlag)
            Log.d(TAG, "SocketWorker exit");
            // Setting the queues to null makes sendData drop every later frame instead of letting
            // them pile up with no consumer.
            if(VideoList != null) {
                VideoList.clear();
                VideoList = null;
            }
            if(PtsList != null) {
                PtsList.clear();
                PtsList = null;
            }

        }//end run()
    }//end class VideoSocketWorker

    /**
     * Consumer side of AudioList. Unlike the video worker it keeps the queue object on exit and
     * only empties it.
     */
    public class AudioSocketWorker implements Runnable {
        @Override
        public void run() {
            Log.d(TAG, "AudioSocketWorker enter");
            while (!mStopFlag) {
                // AudioList is null before START, so the loop backs off with mySleep(10).
                if (AudioList == null) {
                    MirClientUtil.mySleep(10);
                    continue;
                }
                MediaFrameInfo mAudioFrameInfo = AudioList.poll();
                if (mAudioFrameInfo == null) {
                    Thread.yield();
                    continue;
                }
                String mHeader = new String(mAudioFrameInfo.getHeader());
                // Send failures are handled inside sendAudioDataBySocket, which drops the audio
                // client. The loop keeps draining the queue, and later sends become no-ops.
                sendAudioDataBySocket(mAudioFrameInfo.getHeader(), mAudioFrameInfo.getData());
                Thread.yield();
            }//end while(!mStopFlag)
            Log.d(TAG, "AudioSocketWorker exit");
            if(AudioList != null)
                AudioList.clear();
        }//end run()
    }//end class AudioSocketWorker

    /**
     * 初始化通知栏
     */
    public abstract void initNotification();

    /**
     * outputStream receives raw frames when isSaveFile is set. bos/fos are the debug audio file,
     * bvos/fvos the debug video file.
     */
    public BufferedOutputStream outputStream;
    public BufferedOutputStream bos = null;
    public FileOutputStream fos = null;

    public BufferedOutputStream bvos = null;
    public FileOutputStream fvos = null;

    /**
     * Starts capturing the playback audio of the media projection.
     */
    private void startRecording(Intent intent) {
        // Playback capture needs a MediaProjection token and Android Q. Without either, mRecorder
        // is left null, and START then skips the audio socket client.
        if (mediaProjection == null) {
            Log.d(TAG, "invalid mediaProjection");
            mRecorder = null;
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            mRecorder = null;
            return;
        }

        // Only audio from players with media, unknown or game usage is captured; other usages are
        // excluded by the configuration.
        AudioPlaybackCaptureConfiguration configuration = new AudioPlaybackCaptureConfiguration.Builder(mediaProjection)
                .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
                .addMatchingUsage(AudioAttributes.USAGE_GAME)
                .build();

        // A count of 2 selects stereo; any other count falls back to mono.
        int channel_mask = audio_channel_count == 2 ? AudioFormat.CHANNEL_IN_STEREO :  AudioFormat.CHANNEL_IN_MONO;
        AudioFormat audioFormat = new AudioFormat.Builder().setEncoding(audio_encoding)
                .setSampleRate(audio_sample_rate)
                .setChannelMask(channel_mask)
                .build();

        // The minimum buffer size for this format is also used as the recorder's buffer size.
        BUFFER_SIZE_IN_BYTES = AudioRecord.getMinBufferSize(audio_sample_rate,
                channel_mask, audio_encoding);

        try {
            Log.d(TAG, "mRecorder create start");
            // An exception here is printed and swallowed, so mRecorder keeps the value it had
            // before this call.
            mRecorder = new AudioRecord.Builder()
                    .setAudioFormat(audioFormat)
                    .setBufferSizeInBytes(BUFFER_SIZE_IN_BYTES)
                    .setAudioPlaybackCaptureConfig(configuration)
                    .build();

            if (mRecorder != null) {
                mRecorder.startRecording();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Converts little-endian: each short becomes its low byte then its high byte, e.g. 0x1234
     * yields 0x34, 0x12. The output is twice the input length.
     */
    private  byte[] short2byte(short[] sData) {
        int shortArraysize = sData.length;
        byte[] bytes = new byte[shortArraysize * 2];
        for (int i = 0; i < shortArraysize; i++) {
            bytes[i * 2] = (byte) (sData[i] & 0x00FF);
            bytes[(i * 2) + 1] = (byte) (sData[i] >> 8);
            // The input array is zeroed in place as it is copied.
            sData[i] = 0;
        }
        return bytes;
    }

    /**
     * Reads capture audio into one reused byte array sized by the constructor argument and hands
     * it to audioCallback.onData after each read.
     */
    public class RecordRunnable implements Runnable {
        public int inbytes = 1024;
        public byte[] sData;

        public RecordRunnable(int bytes) {
            this.inbytes = bytes;
            sData = new byte[inbytes];
        }

        @Override
        public void run() {
            Log.d(TAG, "RecordRunnable thread start with length:" + inbytes);

            // The recorder is captured once for reading, but the loop checks the mRecorder field.
            // When stopRecording sets that to null, the next iteration exits.
            AudioRecord lRecorder = mRecorder;
            int read = 0;
            while ((!mStopFlag)) {
                if (mRecorder != null) {
                    read = lRecorder.read(sData, 0, this.inbytes);
                } else {
                    Log.d(TAG, "RecordRunnable failed");
                    break;
                }

                // The whole sData array is passed on every pass, and the same array object is
                // reused for the next read.
                if (audioCallback!= null) {
                    audioCallback.onData(sData);
                }
            }

            Log.d(TAG, "on Audio Callback return");
        }
    }

    /**
     * Runs at most once per 30,000 ms of wall-clock time, tracked by audiotsLastCheckTime.
     */
    public void checkAudiolatency(long ts) {
        long currentMs = System.currentTimeMillis();
        if((currentMs - audiotsLastCheckTime) < 30000)
            return;

        // ts is in microseconds relative to BaseTicket, the same scale sendData uses. Example:
        // 10,000 ms after start with ts 9,500,000 gives (10,000,000 − 9,500,000)/1000 = 500 ms of
        // lag.
        long audiodiff = ((currentMs - BaseTicket)*1000 - ts)/1000;
        Log.d(TAG, "audiodiff = " + audiodiff +",rotation:"+mLastRotion);
        long MaxAudioDiff = 2000;
        // A bitrate at or above width×height×1.5 tightens the allowed lag to 300 ms. For 1080×1920
        // that bar is 3,110,400.
        if(mBitrate >= (mWidth*mHeight*3/2))
            MaxAudioDiff = 300;
        else
            MaxAudioDiff = 2000;

        // Too much lag asks the receiver over the control socket to resynchronise.
        if(audiodiff > MaxAudioDiff) {
            Log.d(TAG, "audiodiff reached");
            sendMsg("resync");
        }

        audiotsLastCheckTime = currentMs;

    }

    /**
     * Sets up the AAC encoder from the audio_* fields and aac_profile. On any failure it releases
     * and nulls encoderAudio and returns without starting, so callers must check encoderAudio for
     * null.
     */
    public void createAudioDecoder() {
        try {
            Log.d(TAG, "encoderAudio mime:" + mime_type_audio);
            encoderAudio = MediaCodec.createEncoderByType(mime_type_audio);
            Log.d(TAG, "encoderAudio createAudioFormat:" + encoderAudio.getName());

            MediaFormat mediaFormatAudio = MediaFormat.createAudioFormat(mime_type_audio,  audio_sample_rate, audio_channel_count);
            Log.d(TAG, "encoderAudio set audio_bitrate");
            mediaFormatAudio.setInteger(MediaFormat.KEY_BIT_RATE, audio_bitrate);
            Log.d(TAG, "encoderAudio set profile " + aac_profile);
            mediaFormatAudio.setInteger(MediaFormat.KEY_AAC_PROFILE, aac_profile);
            Log.d(TAG, "encoderAudio set KEY_MAX_INPUT_SIZE");
            // Input buffers are allowed up to 100 KiB (102,400 bytes).
            mediaFormatAudio.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 100 * 1024);
            Log.d(TAG, "encoderAudio set configure");
            encoderAudio.configure(mediaFormatAudio, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "encoderAudio started failed");
            if (encoderAudio != null) {
                encoderAudio.release();
                encoderAudio = null;
            }
            return;
        }
        // The legacy buffer arrays and a fresh BufferInfo are fetched only after start, since the
        // codec provides them once started.
        encoderAudio.start();
        Log.d(TAG, "encoderAudio started");
        AudioEncodeInputBuffers = encoderAudio.getInputBuffers();
        AudioEncodeOutputBuffers = encoderAudio.getOutputBuffers();
        this.AudioEncodeBufferInfo = new MediaCodec.BufferInfo();

    }

     /**
      * Teardown order: close the save stream, stop encoding, then run stopClient with enableClose
      * forced on, then release codecs, recorder, virtual display and surface. Codec error handlers
      * call this directly, and the null checks and receiverRegister guard make later passes mostly
      * no-ops.
      */
     @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "onDestroy.................");

        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        // stopEncode comes first so the worker loops see mStopFlag before their resources
        // disappear.
        stopEncode();
        this.enableClose = true;
        Log.d(TAG, "onDestroy enableClose " + this.enableClose);
        stopClient();
        this.enableClose = false;

        stopEncoder();

        if (mRecorder != null) {
            stopRecording();
        }

        // The pause and audioLock give any thread using the audio encoder time to leave before
        // stop and release.
        if (encoderAudio!=null) {
            Log.d(TAG, "encoderAudio stop.................");
            MirClientUtil.mySleep(200);
            audioLock.lock();
            encoderAudio.stop();
            encoderAudio.release();
            encoderAudio = null;
            audioLock.unlock();
        }

        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }

        if (encoderInputSurface != null) {
            encoderInputSurface.release();
            encoderInputSurface = null;
        }

         // Clears the static status and server address so a later instance starts without them.
         mRunStatus = false;
         this.CurrerntServerIp = null;

         if (receiverRegister) {
             unregisterReceiver(audioBroadcastReceiver);
             receiverRegister = false;
         }

    }


    /**
     * Does nothing when the control socket is null. Send exceptions are printed and swallowed, so
     * callers never see a failure.
     */
    public void sendMsg(String mMsg) {

        if(mWebControlSocket != null) {
            try {
                mWebControlSocket.send(mMsg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Audio defaults: 192,000 bit/s AAC-LC, stereo, 44,100 Hz, 16-bit PCM input. startRecording,
     * createAudioDecoder and addADTStoPacket all read these.
     */
    public int audio_bitrate = 192000;
    public int audio_channel_count = 2;
    public int audio_sample_rate = 44100;
    public int audio_encoding = AudioFormat.ENCODING_PCM_16BIT;
    public int aac_profile = MediaCodecInfo.CodecProfileLevel.AACObjectLC;

    /**
     * Filled by createAudioDecoder after the audio encoder starts; they stay null if it fails.
     */
    public MediaCodec.BufferInfo AudioEncodeBufferInfo;
    public ByteBuffer[] AudioEncodeInputBuffers;
    public ByteBuffer[] AudioEncodeOutputBuffers;

    public int audiototalSize = 0;
    public boolean audioSaving = false;



    /**
     * Writes only while audioSaving is true. The file closes once audiototalSize, the counter
     * saveVideooFile also advances, passes 256 KiB.
     */
    private  void saveAudioFile(byte[] aData) {
        try {
            if(audioSaving) {
                Log.d(TAG, "write audio:" + aData.length + "totalsize " + audiototalSize);
                bos.write(aData, 0, aData.length);
            }

            if (audiototalSize > 256*1024 && audioSaving) {
                audioSaving = false;
                bos.flush();
                bos.close();
                if (fos != null)
                    fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives each buffer read by RecordRunnable.
     */
    public AudioCallback audioCallback = new AudioDataCallback(this);

    /**
     * Add ADTS header at the beginning of each and every AAC packet.
     * This is needed as MediaCodec encoder generates a packet of raw
     * AAC data.
     *
     * Note the packetLen must count in the ADTS header itself.
     */
    public final void addADTStoPacket(byte[] packet, int packetLen) {
        // Writes the standard 7-byte ADTS header into packet[0..6]. packetLen must already include
        // those 7 bytes, and the payload must follow them in the same array.
        int mprofile = aac_profile;
        int freqIdx = 0;
        // Standard ADTS sampling-frequency indexes. Any rate not listed, 48,000 Hz included, maps
        // to index 3 (48,000 Hz).
        switch (audio_sample_rate) {
            case 32000:
                freqIdx = 5;
                break;
            case 96000:
                freqIdx = 0;
                break;
            case 64000:
                freqIdx = 2;
                break;
            case 16000:
                freqIdx = 8;
                break;
            case 8000:
                freqIdx = 11;
                break;
            case 44100:
                freqIdx = 4;
                break;
            default:
                freqIdx = 3;
                break;

        }

        int fullLen = packetLen;
        // The channel configuration is fixed at 2 (stereo) whatever audio_channel_count says.
        int chanCfg = 2;

        // 0xFF and 0xF9 hold the 12-bit sync word, the MPEG-2 ID bit, layer 0 and
        // protection-absent (no CRC).
        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xF9;
        // Profile minus one goes in the top two bits. For AAC-LC (2) at 44,100 Hz this is
        // (1<<6)+(4<<2)+0 = 0x50.
        packet[2] = (byte) (((mprofile-1)<<6) + (freqIdx<<2) +(chanCfg>>2));
        // The 13-bit frame length is spread over bytes 3–5. Example packetLen 371: byte 3 =
        // (2<<6)+(371>>11) = 0x80, byte 4 = 371>>3 = 0x2E, byte 5 = ((371&7)<<5)+0x1F = 0x7F.
        packet[3] = (byte) (((chanCfg&3)<<6) + (fullLen>>11));
        packet[4] = (byte) ((fullLen&0x7FF) >> 3);
        packet[5] = (byte) (((fullLen&7)<<5) + 0x1F);
        // 0xFC completes the all-ones buffer-fullness field and encodes one raw data block per
        // frame.
        packet[6] = (byte) 0xFC;
    }



    /**
     * Producer side of VideoList: wraps one encoder output buffer as a MediaFrameInfo. Each
     * non-empty frame also advances the bitrate controller by one step.
     */
    private void sendData(ByteBuffer dataSource, MediaCodec.BufferInfo info) {
        {
            if (info.size != 0) {
                // ASCII header "offset,size,timestampUs,flags." with the timestamp as milliseconds
                // since BaseTicket times 1000. Example: offset 0, size 4520, 2 s in, key-frame
                // flag 1 gives "0,4520,2000000,1.".
                String SourceInfo = "" + info.offset + "," + info.size + "," +  ((System.currentTimeMillis() - BaseTicket) * 1000) + "," + info.flags + ".";
                // Called once per frame, so the controller's counters measure frames, not time.
                AdjustBitRate((System.currentTimeMillis() - BaseTicket) * 1000);


                // The payload between info.offset and offset+size is copied out. An underflow is
                // only logged, and the frame is still queued.
                byte[] datastream = new byte[dataSource.remaining()];
                try {
                    dataSource.position(info.offset);
                    dataSource.limit(info.offset + info.size);
                    dataSource.get(datastream);
                } catch (BufferUnderflowException e) {
                    e.printStackTrace();
                    Log.d(TAG, "got a frame error");
                }

                MediaFrameInfo frameInfo = new MediaFrameInfo();

                frameInfo.setHeader(SourceInfo.getBytes());
                frameInfo.setData(datastream);
                frameInfo.setFlag(info.flags);

                // A codec-config buffer discards any frames still queued, so the new configuration
                // reaches the receiver ahead of frames encoded under it.
                if((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0 && VideoList != null && VideoList.size() > 0) {
                    Log.d(TAG, "clear videoList history before configure");
                    VideoList.clear();
                }

                // After VideoSocketWorker has exited the queue is null and the frame is dropped.
                if(VideoList != null)
                    VideoList.add(frameInfo);

                Thread.yield();
            }

        }
    }

    /**
     * Ends the video encoder in the order end-of-stream, short pause, then stop/release under
     * videoLock, so doEncodeWork cannot be mid-dequeue. encoder is set to null even when stopping
     * throws.
     */
    private void stopEncoder() {
        try {
            if(encoder != null){
                Log.d(TAG, "encoder stop.................");
                // End of input is signalled on the input surface, which applies because the
                // encoder was configured with createInputSurface.
                encoder.signalEndOfInputStream();
                MirClientUtil.mySleep(200);
                videoLock.lock();
                encoder.stop();
                encoder.release();
                videoLock.unlock();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "encoder stop finished.................");
        // Clearing the field makes encoderSetParameters and encoderFlush no-ops until the next
        // session.
        encoder = null;
    }

    /**
     * Drives encoding sessions until mStopFlag is set: each pass creates encoder, surface and
     * virtual display at the current size, drains output, then tears them down.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public class EncoderWorker implements Runnable {

        @Override
        public void run() {

            Log.d(TAG, " run EncoderWorker123....");
            // Clearing the flag here also releases the other worker loops, which all run only
            // while it is false.
            mStopFlag = false;

            // Adaptive mode starts at width×height×1.5, e.g. 1080×1920 gives 3,110,400.
            // setLevelDevice sets isConstWifi, so after a START this step is skipped.
            if(!isConstWifi) {
                mBitrate = mWidth * mHeight * 3 / 2;
            }


            Log.d(TAG, "EncoderWorker:start WatchDogThread");
            // The watchdog and rotation checker live as long as this session, since both loop on
            // mStopFlag.
            Thread mWatchDogThread = new Thread(new WatchDogWorker(), "WatchDogThread");
            Thread mRotationCheckThread = new Thread(new RotationCheckWorker(), "RotationCheckThread");
            Log.d(TAG, "EncoderWorker:end start WatchDogThread");

            mWatchDogThread.start();
            mRotationCheckThread.start();

            // Frame indexes restart from 0 on each run of this worker.
            mframeindex = 0;
           // Each pass picks up new mWidth/mHeight, so a size or rotation change takes effect by
           // setting ExitCurrentDecoder.
           while (!mStopFlag) {
                startDisplayManager();

                ExitCurrentDecoder = false;

               // The inner drain loop runs only when enableEgl is false; otherwise teardown
               // follows as soon as startDisplayManager returns.
               if(!enableEgl) {
                   Log.d(TAG, "startDisplayManager finished");
                   while (!ExitCurrentDecoder) {
                       doEncodeWork();
                   }
               }

               Log.d(TAG, "exit startDisplayManager");
               // Teardown order: encoder, EGL renderer, input surface, virtual display. Each is
               // set to null so the next pass recreates it.
               stopEncoder();

               ExitCurrentDecoder = true;
                if (eglRender != null) {
                    eglRender.stop();
                    eglRender = null;
                }

                if (encoderInputSurface != null) {
                    encoderInputSurface.release();
                    encoderInputSurface = null;
                }

                if (virtualDisplay != null) {
                    virtualDisplay.release();
                    virtualDisplay = null;
                }

            }

            Log.d(TAG, " exit EncoderWorker123....");

            // Acts only if enableClose is already true; otherwise it logs and returns.
            stopClient();
            Log.d(TAG, "encode exit.................");
        }
    }

    /**
     * Each tick is one mySleep(100); every 10th tick sends "live" and raises mWatchDog. After 31
     * raises (310 ticks) encoding is stopped.
     */
    private class WatchDogWorker implements Runnable {
        @Override
        public void run() {
            int mTick = 0;
            while(!mStopFlag) {
                MirClientUtil.mySleep(100);

                mTick++;
                if(mTick % 10 == 0) {
                    sendMsg("live");
                    mWatchDog++;
                }

                // While frames are saved to a file, the watchdog never stops encoding.
                if(!isSaveFile) {
                    if (mWatchDog > 30) {
                        Log.d(TAG, "fetch watchdog timeout");
                        stopEncode();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Polls with mySleep(10). When rotation following is on and the orientation parity changed, it
     * ends the current session so EncoderWorker rebuilds at the dimensions checkScreenRotation
     * just computed.
     */
    private class RotationCheckWorker implements Runnable {
        @Override
        public void run() {
            Log.d(TAG, "RotationCheckThread:mStopFlag:"+ mStopFlag+",mRotation:"+mRotation);
            while (!mStopFlag) {

                // checkScreenRotation runs only when mRotation is true, and it updates sizes and
                // sends messages as side effects.
                if(mRotation && checkScreenRotation()) {
                    {
                        Log.d(TAG, "do ScreenRotation");
                        ExitCurrentDecoder = true;
                        if (eglRender != null) {
                            eglRender.stop();
                            eglRender = null;
                        }
                    }
                }

               MirClientUtil.mySleep(10);
            }
        }
    }

    /**
     * Recomputes encoder and display sizes when rotation parity changes and tells the receiver.
     * Returns true only on a change.
     */
    private boolean checkScreenRotation() {
        boolean rotationChanged = false;
        // Modulo 2 maps rotations 0 and 180 to 0 and rotations 90 and 270 to 1, so a flip by 180
        // degrees is not a change.
        final int rotation = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRotation() % 2;
        int Default_1080p_Height = 1080;
        int Default_1080p_Width = 1920;

        int rawBitrate = mRawBitrate;
        // Chooses the bounding box (long side × short side) for the current size code; codes
        // outside 0..3 use the 1080p box.
        switch(ResolutionSize ) {
            case ResoutionSize_1080p:
            default:
                Default_1080p_Height = 1080;
                Default_1080p_Width = 1920;
                break;
            case ResoutionSize_720p:
                Default_1080p_Height = 720;
                Default_1080p_Width = 1280;
                break;
            case ResoutionSize_raw:
                Default_1080p_Height = 2160;
                Default_1080p_Width = 3840;
                // For raw size, mBitrate is reset to mRawBitrate on every call, even when rotation
                // is unchanged.
                mBitrate = rawBitrate;
                break;
            case ResoutionSize_360p:
                Default_1080p_Height = 360;
                Default_1080p_Width = 640;
                break;
        }
        if (rotation != mLastRotion) {
            // the device rotated.
            if (rotation == 0) {//竖着
                // Rotation 0: height is the box's short side and width follows the device aspect,
                // rounded down to 16. Example 1080×2400 device, 1080p: 1080×1080/2400 = 486 → 480,
                // giving 480×1080.
                mScreenDisplayHeight = Default_1080p_Height;
                mHeight = Default_1080p_Height;
                mScreenDisplayWidth = (int)(Default_1080p_Height * (float)deviceWidth/(float)deviceHeight);
                mScreenDisplayWidth = mScreenDisplayWidth - mScreenDisplayWidth%16; //align to 16
                mWidth = mScreenDisplayWidth;
            } else {
                // Rotation 1: the capture width is pinned to the short side and the long side
                // scaled. Example 1080×2400 device: 1080×2400/1080 = 2400, already a multiple of
                // 16.
                mScreenDisplayWidth = Default_1080p_Height;
                mHeight = Default_1080p_Height;
                mScreenDisplayHeight = (int)((float)mScreenDisplayWidth * (float)deviceHeight/(float)deviceWidth);

                mScreenDisplayHeight = mScreenDisplayHeight - mScreenDisplayHeight%16;
                mWidth = mScreenDisplayHeight;
                // A long side over the box is clamped and the short side recomputed. In the
                // example, 2400 > 1920 gives 1920 and 1920×1080/2400 = 864, so the encoder runs at
                // 1920×864.
                if(mWidth > Default_1080p_Width){
                    mScreenDisplayHeight = Default_1080p_Width;
                    mWidth = Default_1080p_Width;
                    mScreenDisplayWidth = (int)((float)mScreenDisplayHeight * (float)deviceWidth/(float)deviceHeight);
                    Log.d(TAG,"baseHeight is :"+ mScreenDisplayWidth);
                    mScreenDisplayWidth = mScreenDisplayWidth - mScreenDisplayWidth % 16;
                    mHeight = mScreenDisplayWidth;
                    Log.d(TAG,"mHeight is :"+ mHeight);
                }
            }

            // In adaptive mode the bitrate rises to width×height×1.5 for the new size, but only if
            // it never had to back off (max_bitrate_reached).
            if(!isConstWifi) {
                if(!max_bitrate_reached) {
                    Log.d(TAG, "rotation check max_bitrate_reached false");
                    if (mBitrate < (mWidth * mHeight * 3 / 2)) {
                        mBitrate = (mWidth * mHeight * 3 / 2);
                    }
                } else {
                    Log.d(TAG, "rotation check max_bitrate_reached true");
                }
            }

            rotationChanged = true;
            // The receiver gets the new size as "rotationsethw:WxH" followed by "resync".
            sendMsg("rotationsethw:" + String.valueOf(mWidth) + "x" + String.valueOf(mHeight));
            sendMsg("resync");
            mLastRotion = rotation;
        }

        return rotationChanged;
    }

    /**
     * Does nothing before Lollipop. An existing projection is reused, which is why START sets
     * mediaProjection to null first.
     */
    private void initMediaProjection(int resultCode, Intent originIntent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        // getMediaProjection turns the user-granted result code and intent into a token.
        if (mediaProjection == null) {
            mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, originIntent);
        }
    }

    /**
     * Set by the first bitrate decrease. It then blocks the rotation-time bitrate raise.
     */
    public boolean max_bitrate_reached = false;

    /**
     * Diverts encoded frames to outputStream instead of the network and disables the watchdog's
     * stop.
     */
    public boolean isSaveFile = false;
    /**
     * Runs once per encoded frame from sendData. Constant-bitrate mode skips both checks;
     * otherwise the decrease check runs first and can take the fresh latency sample before the
     * increase check sees it.
     */
    private void AdjustBitRate(long finalTemp) {

        if(isConstWifi)
            return;

        AdjustBitRateDecrease();
        AdjustBitRateIncrease();
    }
    /**
     * Check windows in seconds and the frame counters compared with them. createDisplaySurface
     * resets the counters and sets the decrease window to 5 for each new encoder.
     */
    public int bitrate_check_decrease_second = 2;
    public int refresh_check_decrease_times = 0;

    public int bitrate_check_increase_second = 2;
    public int refresh_check_increase_times = 0;


    /**
     * Time of the last audio latency check, in milliseconds.
     */
    public long audiotsLastCheckTime = 0;
    public int refresh_check_decrease_start_times = 0;

    /**
     * Lowers the bitrate when latency exceeds 500. It waits for a warm-up of window×fps frames (5
     * s × 30 = 150 frames after a new encoder) and then checks once per 2 s × fps frames.
     */
    private void AdjustBitRateDecrease() {
        // This counter is never reset here, so after the first warm-up the start check always
        // passes until createDisplaySurface zeroes it.
        refresh_check_decrease_start_times ++;
        if(refresh_check_decrease_start_times < bitrate_check_decrease_second * video_fps )
            return ;

        bitrate_check_decrease_second = 2;

        long timeDiff = (fetch_latency_vdata);

        // Checks happen every video_fps×2 frames: 60 frames at 30 fps, 30 frames once fps drops to
        // 15.
        refresh_check_decrease_times ++;
        if(refresh_check_decrease_times < video_fps * bitrate_check_decrease_second )
            return ;
        bitrate_check_decrease_second = 2;
        refresh_check_decrease_times = 0;

        // No adjustment until a consumed timestamp exists and a fresh latency sample is marked.
        if(comsumed_ts == 0)
            return;


        if(!fetch_new_comsumed_pts)
            return;

        Log.d(TAG,"latency:"+timeDiff+",mBitrate :" +mBitrate + ",MaxBitrateThreshold:"+MaxBitrateThreshold);

        // Latency 500–799 cuts to 3/4, 800–1199 halves, 1200 or more drops to the floor. Example:
        // 4,000,000 at latency 900 becomes 2,000,000.
        if(timeDiff > 500) {
            if ( mBitrate > MinBitrateThreshold) {
                if(mBitrate == MinBitrateThreshold)
                    return;
                max_bitrate_reached = true;
                fetch_new_comsumed_pts = false;
                if(timeDiff < 800)
                    mBitrate = mBitrate * 3 / 4;
                else if(timeDiff < 1200)
                    mBitrate = mBitrate / 2;
                else
                    mBitrate = MinBitrateThreshold;

                if(mBitrate < MinBitrateThreshold) {
                    mBitrate = MinBitrateThreshold;
                }
                Log.d(TAG, "" + "decrease bit rate:" + mBitrate+",MinBitrateThreshold:"+MinBitrateThreshold);
                // The new bitrate is applied to the running encoder without restarting it.
                Bundle params = new Bundle();
                params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, mBitrate);
                encoderSetParameters(params);

                // Backing off also halves the target frame rate to 15 and passes it to the EGL
                // renderer.
                video_fps = 15;
                    if (eglRender != null) {
                        eglRender.initFPs(video_fps); //drop frame
                    }
            }
        }
    }

    /**
     * Raises the bitrate when latency is under 100, checking once per video_fps×2 frames. It has
     * no warm-up counter.
     */
    private void AdjustBitRateIncrease() {
        refresh_check_increase_times ++;
        if(refresh_check_increase_times < video_fps * bitrate_check_increase_second )
            return ;

        bitrate_check_increase_second = 2;
        refresh_check_increase_times = 0;

        long timeDiff = fetch_latency_vdata;
        // Same preconditions as the decrease: a consumed timestamp and an unconsumed latency
        // sample.
        if(comsumed_ts == 0)
            return;
        if(!fetch_new_comsumed_pts)
            return;


        if(timeDiff < 100) {
            if(mBitrate < MaxBitrateThreshold) {
                fetch_new_comsumed_pts = false;
                // Targets are computed from mBitRateWorking, not the current bitrate: under 20
                // gives at least ×1.5, under 40 at least ×1.25, else at least +10,000. With the
                // default 300,000 and latency 10 the floor becomes 450,000.
                if (timeDiff < 20) {
                    if(mBitrate < (mBitRateWorking *3/2))
                        mBitrate = mBitRateWorking * 3/2;
                } else if (timeDiff < 40) {
                    if(mBitrate < (mBitRateWorking *5/4))
                        mBitrate = mBitRateWorking * 5/4;
                } else {
                    if(mBitrate < (mBitRateWorking + 10000))
                        mBitrate = mBitRateWorking + 10000;
                }

                // Increases are capped at MaxBitrateThreshold before they reach the encoder.
                if(mBitrate > MaxBitrateThreshold) {
                    mBitrate = MaxBitrateThreshold;
                }
                Log.d(TAG, "" + "increase bit rate:" + mBitrate+",MaxBitrateThreshold:"+MaxBitrateThreshold);
                Bundle params = new Bundle();
                params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, mBitrate);
                encoderSetParameters(params);

                if (mBitrate > (MaxBitrateThreshold * 3 / 2)) {
                    video_fps = 30;
                    if (eglRender != null) {
                        eglRender.initFPs(video_fps); //drop frame
                    }
                }

                bitrate_check_increase_second = 2;
                return;
            }


        }
        bitrate_check_increase_second = 2;
    }

    /**
     * Handles "STOP" and "START" intents; any other action only runs the receiver registration and
     * sync-frame setup below.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service enters the foreground before anything else, even for a null intent, as a
        // foreground service start requires.
        Notification notification = getNotification();
        startForeground(11, notification);
        Log.d(TAG, "onStartCommand");

        // A null intent (a restart with no pending intent) does nothing further.
        if (intent == null) {
            return START_NOT_STICKY;
        }

        // STOP broadcasts "STOP", stops the recorder and projection, and raises the stop flags.
        // EncoderWorker then tears down the session.
        if (intent.getAction().equals("STOP")) {
            Log.d(TAG, "onStartCommand: mstopflag:"+ mStopFlag);

            onSendBdMsg("STOP");
            // When no session is running, stopClient is called here with enableClose set, because
            // stopClient returns early without it.
            if (mStopFlag) {
            this.enableClose = true;
            Log.d(TAG, "onStartCommand enableClose " + this.enableClose);
                stopClient();
            }

            stopRecording();

            stopEncode();
        } else if (intent.getAction().equals("START")) {
            initNotification();
            // All frame timestamps and latency checks are measured from this moment.
            this.BaseTicket = System.currentTimeMillis();
            int resultCode = intent.getIntExtra("resultCode", 0);
            Intent originData = intent.getParcelableExtra("intent");

            CurrerntServerIp = intent.getStringExtra("serverip");
            // Defaults when extras are missing: quality 2, resolution code 1 (1080p), 8,000,000
            // bit/s, 60 fps.
            int displayQuality = intent.getIntExtra("displayQuality", 2);
            int ResolutionSize = intent.getIntExtra("resolution", 1);

            int bitrate =intent.getIntExtra("bitrate",8000000);
            int framerate =intent.getIntExtra("framerate",60);
            mDeviceinfo = intent.getStringExtra("DEVICEINFO");
            Log.i("totem", "framefps--->" + framerate);
            // Cleared so initMediaProjection takes a new token from this intent instead of reusing
            // the old one.
            mediaProjection =null;
            initMediaProjection(resultCode, originData);

            // New queues for this session; the socket workers wait while these are null.
            VideoList = new LinkedBlockingQueue<MediaFrameInfo>();
            AudioList = new LinkedBlockingQueue<>();

            PtsList = new LinkedBlockingQueue<PTSList>();
            encoderThread = null;
            videoSocketThread = null;
            audioSocketThread = null;

            preferences = PreferenceManager.getDefaultSharedPreferences(this);

            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRealSize(resolution);
            // getRealSize reports the full display in its current orientation, so the aspect
            // ratios used later depend on how the device was held at START.
            deviceWidth = resolution.x;
            deviceHeight = resolution.y;

            Log.d(TAG, "deviceWidth:" + deviceWidth + ",deviceHeight:" + deviceHeight);

            // Order matters: setLevelDevice sets fps, bitrate and EGL use, setDefaultSize sets the
            // size, then setConstDeviceBitrate and setframerate override the level's bitrate, fps
            // and EGL choice. Example: framerate 30 gives 30 fps with EGL on at any level.
            setLevelDevice(displayQuality);
            setDefaultSize(ResolutionSize);
            setConstDeviceBitrate(bitrate);
            setframerate(framerate);
            Log.d(TAG, "mScreenDisplayWidth:" + mScreenDisplayWidth + ",mScreenDisplayHeight:" + mScreenDisplayHeight);

            // Only the capability is recorded; createDisplaySurface chooses HEVC from
            // mEncoderCodecType, which this path leaves at AVC.
            CheckEncoderSupportCodec();
            setH265Support((EncoderCodecSupportType & CODEC_HEVC_FLAG) != 0);
            // Audio capture is started only on Q and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startRecording(intent);
            }

            enableClose = false;
            Log.d(TAG, "CurrerntServerIp:" + CurrerntServerIp + ",mControlPort:" + mControlPort);
            Log.d(TAG, "mDataSocketPort:" + mDataSocketPort + ","+"mAudioSocketPort:"+mAudioSocketPort);

            AsyncHttpClient.getDefaultInstance().websocket("ws://" + CurrerntServerIp + ":" + mControlPort, (String) null, websocketClientControlCallback);
            mVideoDataClient = new SocketClientTask(CurrerntServerIp, (int) mDataSocketPort, mVideoPortNumber);

            // The audio client exists only when a recorder was set up, so on older devices
            // sendAudioDataBySocket is a no-op.
            if (mRecorder != null) {
                mAudioDataClient = new CastSocketClientTask(CurrerntServerIp, (int) mAudioSocketPort, mAudioPortNumber);
            }

            // StartedNotifier runs on its own thread so onStartCommand can return without waiting
            // for it.
            new Thread(new StartedNotifier(this)).start();
        }

        // Registers the audio broadcast receiver once per instance, only on Q and later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || receiverRegister) {

        } else {
            IntentFilter intFilter = new IntentFilter();
            intFilter.addAction("ACTION_ALL");

            registerReceiver(audioBroadcastReceiver, intFilter);

            receiverRegister = true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // Sync-frame requests are a standard encoder parameter. The flag gates encoderFlush.
            this.isRequestSyncKeyFrameSupport = true;
        } else {
            this.isRequestSyncKeyFrameSupport = false;
        }

        // START_NOT_STICKY: the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    /**
     * Applies a quality level. It always turns on isConstWifi, which disables adaptive bitrate in
     * every caller path.
     */
    public void setLevelDevice(int level) {
        Log.i("totem", "setLevelDevice--->" + level);
        // The check reads the current level (1 by default, so always ≤ 2); the new level is stored
        // without a range check.
        if (this.mDeviceLevel <= DeviceLevelMax) {
            this.mDeviceLevel = level;
        }
        // 这里isConstWifi 用来关闭全局动态码率调整
        isConstWifi = true;

        // Low: EGL, 30 fps, 400,000. High: direct surface, 60 fps, 8,000,000. Medium and any other
        // value: direct surface, 60 fps, 4,000,000.
        switch(level) {
            case DeviceLevelLow:
                enableEgl = true;
                video_fps = 30;
                mBitrate = 400000;
                break;
            case DeviceLevelHigh:
                enableEgl = false;
                video_fps = 60;
                mBitrate = 8000000;
                break;
            case DeviceLevelMedium:
            default:
                enableEgl = false;
                video_fps = 60;
                mBitrate = 4000000;
                break;
        }
    }

    /**
     * Sets the starting size with a fixed height and width from the device aspect, rounded down to
     * 16. Example 1080×2400 device, 720p: 720×1080/2400 = 324 → 320, so 320×720.
     */
    public void setDefaultSize(int sizeType) {
        Log.d(TAG, "setDefaultSize sizeType = " + sizeType);

        if(sizeType < 4){
            ResolutionSize = sizeType;
        } else {
            ResolutionSize = ResoutionSize_1080p;
        }

        ResolutionSize = sizeType;
        switch(sizeType){
            // The adaptive bitrate presets in each branch apply only when isConstWifi is false.
            case ResoutionSize_360p:
                mScreenDisplayHeight = 360;
                mHeight = 360;
                mScreenDisplayWidth = (int)(mScreenDisplayHeight * (float)deviceWidth/(float)deviceHeight);
                mScreenDisplayWidth = mScreenDisplayWidth - mScreenDisplayWidth%16; //align to 16
                mWidth = mScreenDisplayWidth;
                if(!isConstWifi) {
                    MinBitrateThreshold = 400_000;
                    mBitrate = 1_000_000;
                }
                break;
            case ResoutionSize_720p:
                mScreenDisplayHeight = 720;
                mHeight = 720;
                mScreenDisplayWidth = (int)(mScreenDisplayHeight * (float)deviceWidth/(float)deviceHeight);
                mScreenDisplayWidth = mScreenDisplayWidth - mScreenDisplayWidth%16; //align to 16
                mWidth = mScreenDisplayWidth;
                if(!isConstWifi) {
                    MinBitrateThreshold = 400_000;
                    mBitrate = 3_000_000;
                }
                break;
            case ResoutionSize_1080p:
                mScreenDisplayHeight = 1080;
                mHeight = 1080;
                mScreenDisplayWidth = (int)(mScreenDisplayHeight * (float)deviceWidth/(float)deviceHeight);
                mScreenDisplayWidth = mScreenDisplayWidth - mScreenDisplayWidth%16; //align to 16
                mWidth = mScreenDisplayWidth;
                if(!isConstWifi) {
                    MinBitrateThreshold = 400_000;
                    mBitrate = 6_000_000;
                }
                break;
            // Raw keeps the device size as-is (not rounded to 16) below 2160 lines; taller
            // displays are scaled to 2160 high.
            case ResoutionSize_raw:
            default:
                if(deviceHeight < 2160) {
                    mWidth = mScreenDisplayWidth = deviceWidth;
                    mHeight = mScreenDisplayHeight = deviceHeight;
                }else {
                    mScreenDisplayHeight = 2160;
                    mHeight = 2160;
                    mScreenDisplayWidth = (int) ((float) mScreenDisplayHeight * (float) deviceWidth / (float) deviceHeight);
                    mScreenDisplayWidth = mScreenDisplayWidth - mScreenDisplayWidth % 16; //align to 16
                    mWidth = mScreenDisplayWidth;
                }
                if(!isConstWifi) {
                    MinBitrateThreshold = 400_000;
                    mBitrate = mRawBitrate;
                }
                break;
        }

        Log.d(TAG, "setDefault size " + mWidth + "x" + mHeight);
    }

    /**
     * Changes size during a session with a fixed width and height from the aspect. Example
     * 1080×2400 device, 720: 720×2400/1080 = 1600. The final ExitCurrentDecoder makes
     * EncoderWorker rebuild the encoder at the new size.
     */
    public void setSize(int sizeType) {
        Log.d(TAG, "sizeType sizeType = " + sizeType);
        switch(sizeType){
            case ResoutionSize_360p:
                mScreenDisplayWidth = 360;
                mWidth = 360;
                mScreenDisplayHeight = (int)(mScreenDisplayWidth * (float)deviceHeight/(float)deviceWidth);
                mScreenDisplayHeight = mScreenDisplayHeight - mScreenDisplayHeight%16; //align to 16
                mHeight = mScreenDisplayHeight;
                if(!isConstWifi) {
                    MinBitrateThreshold = 400_000;
                    mBitrate = 1_000_000;
                }
                break;
            case ResoutionSize_720p:
                mScreenDisplayWidth = 720;
                mWidth = 720;
                mScreenDisplayHeight = (int)(mScreenDisplayWidth * (float)deviceHeight/(float)deviceWidth);
                mScreenDisplayHeight = mScreenDisplayHeight - mScreenDisplayHeight%16; //align to 16
                mHeight = mScreenDisplayHeight;
                if(!isConstWifi) {
                    MinBitrateThreshold = 400_000;
                    mBitrate = 3_000_000;
                }
                break;
            case ResoutionSize_1080p:
                mScreenDisplayWidth = 1080;
                mWidth = 1080;
                mScreenDisplayHeight = (int)(mScreenDisplayWidth * (float)deviceHeight/(float)deviceWidth);
                mScreenDisplayHeight = mScreenDisplayHeight - mScreenDisplayHeight%16; //align to 16
                mHeight = mScreenDisplayHeight;
                if(!isConstWifi) {
                    MinBitrateThreshold = 400_000;
                    mBitrate = 4_000_000;
                }
                break;
            case ResoutionSize_raw:
            default:
                // The raw branch tests the current capture height, not the device height, against
                // 3840.
                if(mScreenDisplayHeight < 3840) {
                    mWidth = mScreenDisplayWidth = deviceWidth;
                    mHeight = mScreenDisplayHeight = deviceHeight;
                }else {
                    mScreenDisplayHeight = 3840;
                    mHeight = 3840;
                    mScreenDisplayWidth = (int) ((float) mScreenDisplayHeight * (float) deviceWidth / (float) deviceHeight);
                    mScreenDisplayWidth = mScreenDisplayWidth - mScreenDisplayWidth % 16; //align to 16
                    mWidth = mScreenDisplayWidth;
                }
                if(!isConstWifi) {
                    MinBitrateThreshold = 800_000;
                    mBitrate = 12_000_000;
                }
                break;
        }
        Log.d(TAG, "setSize mWidth " + mWidth + " , mHeight " + mHeight);

        ExitCurrentDecoder = true;
    }

    /**
     * Picks the bucket from height alone (≤360, ≤720, ≤1080, else raw); width is ignored. Example:
     * height 900 selects 1080p. Bitrate is left unchanged, and the encoder is rebuilt via
     * ExitCurrentDecoder.
     */
    public void setSize(int width, int height) {
        if(height <= 360) {
            ResolutionSize = ResoutionSize_360p;
        } else if (height <= 720) {
            ResolutionSize = ResoutionSize_720p;
        } else if (height <= 1080){
            ResolutionSize = ResoutionSize_1080p;
        }else {
            ResolutionSize = ResoutionSize_raw;
        }

        int sizeType = ResolutionSize;
        switch(sizeType){
            case ResoutionSize_360p:
                mScreenDisplayHeight = 360;
                mHeight = 360;
                mScreenDisplayWidth = (int)(mScreenDisplayHeight * (float)deviceWidth/(float)deviceHeight);
                mScreenDisplayWidth = mScreenDisplayWidth - mScreenDisplayWidth%16; //align to 16
                mWidth = mScreenDisplayWidth;

                break;
            case ResoutionSize_720p:
                mScreenDisplayHeight = 720;
                mHeight = 720;
                mScreenDisplayWidth = (int)(mScreenDisplayHeight * (float)deviceWidth/(float)deviceHeight);
                mScreenDisplayWidth = mScreenDisplayWidth - mScreenDisplayWidth%16; //align to 16
                mWidth = mScreenDisplayWidth;

                break;
            case ResoutionSize_1080p:
                mScreenDisplayHeight = 1080;
                mHeight = 1080;
                mScreenDisplayWidth = (int)(mScreenDisplayHeight * (float)deviceWidth/(float)deviceHeight);
                mScreenDisplayWidth = mScreenDisplayWidth - mScreenDisplayWidth%16; //align to 16
                mWidth = mScreenDisplayWidth;

                break;
            case ResoutionSize_raw:
            default:
                if(deviceHeight < 2160) {
                    mWidth = mScreenDisplayWidth = deviceWidth;
                    mHeight = mScreenDisplayHeight = deviceHeight;
                }else {
                    mScreenDisplayHeight = 2160;
                    mHeight = 2160;
                    mScreenDisplayWidth = (int) ((float) mScreenDisplayHeight * (float) deviceWidth / (float) deviceHeight);
                    mScreenDisplayWidth = mScreenDisplayWidth - mScreenDisplayWidth % 16; //align to 16
                    mWidth = mScreenDisplayWidth;
                }

                break;
        }

        ExitCurrentDecoder = true;
    }




    /**
     * Stores the value as the raw bitrate and the current one, and applies it live when an encoder
     * exists.
     */
    public void setConstDeviceBitrate(int bitrate) {
        Log.i("totem", "MirClientService->setConstDeviceBitrate->bitrate->" + bitrate);
        this.mRawBitrate = bitrate;
        this.mBitrate = mRawBitrate;
        if (encoder != null) {
            Bundle params = new Bundle();
            params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, mBitrate);
            encoderSetParameters(params);
        }
    }

    /**
     * On an exception the whole service is torn down through onDestroy and 0 is returned.
     */
    private int dequeueOutputBuffer() {
        try {
            int outputBufferIndex = encoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_US);
            return outputBufferIndex;
        }catch(Exception e) {
            e.printStackTrace();
            onDestroy();
        }

        return 0;
    }

    /**
     * Returns null after an exception and onDestroy. encodeToVideoTrack skips a null buffer.
     */
    private ByteBuffer encoderGetOutputBuffer(int outputBufferIndex) {
        ByteBuffer outputBuffer = null;
        try {
            outputBuffer = encoder.getOutputBuffer(outputBufferIndex);
        } catch (Exception e) {
            e.printStackTrace();
            onDestroy();
        }

        return outputBuffer;
    }

    /**
     * Same error policy as the other wrappers: print, call onDestroy, return null.
     */
    private ByteBuffer[] encoderGetOutputBuffers() {
        try {
            return encoder.getOutputBuffers();
        } catch (Exception e) {
            e.printStackTrace();
            onDestroy();
        }

        return null;
    }

    private void encoderReleaseOutputBuffer(int outputBufferIndex, boolean render) {
        try {
            encoder.releaseOutputBuffer(outputBufferIndex, false);
        } catch (Exception e) {
            e.printStackTrace();
            onDestroy();
        }
    }

    /**
     * Copies the field to a local so a concurrent stopEncoder nulling it cannot cause a null
     * dereference between the check and the call.
     */
    private void encoderSetParameters(Bundle params) {
        MediaCodec codec = encoder;
        if (codec == null) {
            return;
        }
        try {
            codec.setParameters(params);
        } catch (Exception e) {
            e.printStackTrace();
            onDestroy();
        }
    }

    // Asks the encoder for a key frame once after flush() was called.
    private void encoderFlush() {
        // Requires an encoder and Android O_MR1 or later (isRequestSyncKeyFrameSupport); otherwise
        // a pending request waits.
        MediaCodec codec = encoder;
        if (codec != null && isRequestSyncKeyFrameSupport) {
            try {
                if (needFlush) {
                    Log.d(TAG, "request sync frame");
                    Bundle params = new Bundle();
                    params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                    encoderSetParameters(params);
                    needFlush = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "request sync frame failed");
            }
        }
    }


    /**
     * Adds the encoder's current output format as a track to mMuxer and starts the muxer. mMuxer
     * must already exist, and tracks can only be added before start.
     */
    private void resetOutputFormat() {
        MediaFormat newFormat = encoder.getOutputFormat();

        mVideoTrackIndex = mMuxer.addTrack(newFormat);
        mMuxer.start();

        Log.i(TAG, "started media muxer, videoIndex=" + mVideoTrackIndex);
    }

    /**
     * One drain step per call with a 10 ms wait. Format-change and try-again results only fall
     * through to the unlock.
     */
    public final void doEncodeWork() {
        encoderFlush();

        // Held across dequeue and release so stopEncoder cannot stop the codec mid-step.
        videoLock.lock();

        int outputBufferIndex = dequeueOutputBuffer();
        if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                Log.d(TAG, "MediaCodec INFO_OUTPUT_FORMAT_CHANGED");
        } else if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {

        } else if (outputBufferIndex >= 0) {
            // The save-to-file path releases the buffer and unlocks before its early return,
            // keeping lock and unlock paired.
            if (isSaveFile) {
                encodeToVideoTrack(outputBufferIndex);
                encoder.releaseOutputBuffer(outputBufferIndex, false);
                videoLock.unlock();
                return;
            }

            // The network path copies the buffer into VideoList through sendData before the buffer
            // goes back to the codec.
            encodeToVideoTrack(encoderGetOutputBuffer(outputBufferIndex));
            encoderReleaseOutputBuffer(outputBufferIndex, false);
        }

        videoLock.unlock();
    }

    /**
     * Input surface of the current encoder. EncoderWorker and onDestroy release it and set it to
     * null.
     */
    public Surface encoderInputSurface = null;

    /**
     * Builds and configures a new video encoder and returns its input surface. On any exception it
     * calls onDestroy and returns null.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private Surface createDisplaySurface() {

        Surface surface = null;
        try {
            if(mEncoderCodecType == CODEC_HEVC_FLAG) {
                mime_type = MediaFormat.MIMETYPE_VIDEO_HEVC;
            } else {
                mime_type = MediaFormat.MIMETYPE_VIDEO_AVC;
            }
            Log.d(TAG,"new mime_type :" + mime_type);
            Log.d(TAG,"new w :" + mWidth + ",h :" + mHeight);

            // Controller state restarts for each encoder, with a 5-second warm-up before the first
            // decrease.
            bitrate_check_increase_second = 2;
            bitrate_check_decrease_second = 5;
            refresh_check_decrease_times = 0;
            refresh_check_increase_times = 0;
            refresh_check_decrease_start_times = 0;
            encoder = MediaCodec.createEncoderByType(mime_type);
            MediaFormat surfaceFormat = MediaFormat.createVideoFormat(mime_type, mWidth, mHeight);

            Log.d(TAG, "set bitrate:" + mBitrate + ", fps:" + video_fps);
            // Bitrate and frame rate come from the live fields, so the latest adaptive values
            // carry into the rebuilt encoder.
            surfaceFormat.setInteger(MediaFormat.KEY_BIT_RATE, mBitrate);
            surfaceFormat.setInteger(MediaFormat.KEY_FRAME_RATE, this.video_fps);
            surfaceFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            // A key frame at least every 10 seconds; encoderFlush can force one sooner.
            surfaceFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL,
                    10);

            // HEVC sessions request Main profile, Main tier level 3.1.
            if(mEncoderCodecType == CODEC_HEVC_FLAG) {
                surfaceFormat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.HEVCProfileMain);
                surfaceFormat.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel31);
            }
            
            // In debug mode each encoder session starts a fresh video file and resets the shared
            // size counter.
            if(enableFileDebug) {
                if (bvos != null) {
                    bvos.close();
                    bvos = null;
                }

                if (fvos != null) {
                    fvos.close();
                    fvos = null;
                }
                audiototalSize = 0;
                try {
                    fvos = new FileOutputStream(new File("/sdcard/video.264"));
                    if (fvos != null) {
                        bvos = new BufferedOutputStream(fvos);
                    } else {
                        Log.d(TAG, "fvos open failed");
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }


            }

            // The input surface may only be created after configure and before start.
            encoder.configure(surfaceFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            surface = encoder.createInputSurface();

            // With EGL on, frames pass through EGLRender, which draws into the encoder surface;
            // the renderer reports through EglCallback.
            if(enableEgl) {
                eglRender = new EGLRender(surface, mWidth, mHeight, video_fps);
                if (eglRender != null) {
                    eglRender.setCallBack(new EglCallback(this));
                }
            }

        } catch (Exception e) {
            // Failure tears down the entire service, not just this session.
            e.printStackTrace();
            onDestroy();
            return null;
        }

        return surface;
    }

    /**
     * Connects capture to the encoder and starts it. If the virtual display cannot be created it
     * returns before starting the encoder.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void startDisplayManager() {

        DisplayManager displayManager = (DisplayManager) getSystemService(DISPLAY_SERVICE);

        try {

            if (false) {
                throw new IOException();
            } else {
                encoderInputSurface = createDisplaySurface();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Surface surface = encoderInputSurface;


        try {
            // Without a projection token nothing is captured, but the encoder is still started
            // below.
            if (mediaProjection != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
                    if((enableEgl) && eglRender != null) {
                        // The virtual display renders at the encoder size with density 1 and
                        // AUTO_MIRROR. Its target is EGLRender's decode surface when present,
                        // otherwise the encoder surface directly.
                        virtualDisplay = mediaProjection.createVirtualDisplay("TV Screen Mirror", mWidth, mHeight, 1,
                                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                                eglRender.getDecodeSurface(), null, null);
                    } else {
                        virtualDisplay = mediaProjection.createVirtualDisplay("TV Screen Mirror", mWidth, mHeight, 1,
                                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                                surface, null, null);
                    }
                }
            } else {

                Log.d(TAG, "MediaProjection initialized error");
            }


        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // The encoder starts before the renderer so the renderer's target surface is already live.
        try {
            encoder.start();
            if(eglRender != null) {
                eglRender.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            onDestroy();
        }
    }

    /**
     * Full disconnect, gated by enableClose. It sends "bye", stops rendering, closes all three
     * connections, stops audio and projection, broadcasts STOP, stops the encoder and finally
     * stops the service.
     */
    public void stopClient() {

        Log.d(TAG, "stopClient " + this.enableClose);
        if (!this.enableClose) {
            return;
        }

        Log.d(TAG, "start sendMsg bye");
        // "bye" is queued before the control socket closes, so the receiver learns of the
        // disconnect.
        sendMsg("bye");

        if (eglRender != null) {
            eglRender.stop();
            eglRender = null;
        }

        ExitCurrentDecoder = true;



        if(mWebControlSocket != null && mWebControlSocket.isOpen()) {
            Log.d(TAG, "=====> Close mWebControlSocket");
            try {
                // Closed on the socket's own thread, after the "bye" write queued there.
                mWebControlSocket.getServer().run(mWebControlSocket::close);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mWebControlSocket = null;
        }
        // The video client is closed only if still open; the audio client below is closed whenever
        // it exists.
        if(mVideoDataClient != null && mVideoDataClient.isOpen()) {
            Log.d(TAG, "=====> Close mVideoDataClient");
            try {
                mVideoDataClient.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mVideoDataClient = null;
        }

        if(mAudioDataClient != null) {
            Log.d(TAG, "=====> Close mAudioDataClient");
            try {
                mAudioDataClient.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mAudioDataClient = null;
        }

        stopRecording();

        Log.d(TAG, "onSendBdMsg");

        onSendBdMsg("STOP");
        // A short pause before stopEncoder lets in-flight drains finish.
        MirClientUtil.mySleep(500);
        stopEncoder();
        // Leaves the foreground and removes the notification (true) before stopSelf.
        stopForeground(true);
        stopSelf();
    }
    /**
     * 停止录屏
     */
    public final void stopRecording() {
        // Only a recorder that reached initialization is stopped and released; any exception is
        // printed.
        if (mRecorder != null) {

            int mState = mRecorder.getState();
            AudioRecord lRecorder = mRecorder;
            if (mState != AudioRecord.STATE_UNINITIALIZED) {

                try {
                    Log.d(TAG, "stop audio record");
                    mRecorder.stop();
                    mRecorder.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Setting the field to null ends RecordRunnable on its next loop check.
        mRecorder = null;

        // Stopping the projection also ends capture into the virtual display.
        if (mediaProjection != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Log.d(TAG, "stop media Projection");
                mediaProjection.stop();
            }
        }
    }

    /**
     * Signals the session to end without touching the codec: EncoderWorker sees the flags and
     * performs the teardown itself.
     */
    public void stopEncode() {
        Log.d(TAG, "stopEncode start");
        onSendBdMsg("STOP");


        if (eglRender != null) {
            eglRender.stop();
            eglRender = null;
        }

        // Both flags are set, so the inner drain loop and the outer session loop both end.
        ExitCurrentDecoder = true;
        mStopFlag = true;
        Log.d(TAG, "stopEncode end");

    }

    /**
     * Logs and returns the static run status.
     */
    public static boolean getRunstatus() {
        Log.d("EncoderThread", "mRunStatus:" + mRunStatus);
        return mRunStatus;
    }

    /**
     * Static, so any component can ask for a key frame; the request is served at the next
     * doEncodeWork.
     */
    public static void flush() {
        needFlush = true;
    }


    /**
     * Builds the foreground notification on the "channel_1" channel, with high importance on
     * Android O and later.
     */
    private Notification getNotification() {
        int importance = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            importance = NotificationManager.IMPORTANCE_HIGH;
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel(ID, NAME, importance);
        }
        notificationManager.createNotificationChannel(notificationChannel);
        Notification notification = null;
        // Notification.Builder(Context, String) requires Android O.
        notification = new Notification.Builder(this, ID)
                .setContentTitle("爱投屏")
                .setContentText("投屏服务进行中...")
                .build();

        return notification;
    }

    /**
     * 60 fps or more clamps to 60 and uses the encoder surface directly. Lower rates keep the
     * value and route through EGL, e.g. 45 gives 45 fps with EGL.
     */
    public void setframerate(int framerate) {
        Log.i("totem", "setframerate--->" + framerate);
        if(framerate >=60){
            video_fps= 60;
            enableEgl = false;
        }else{
            video_fps= framerate;
            enableEgl = true;
        }
    }

    /**
     * Only records the flag; encoder selection reads mEncoderCodecType.
     */
    public void setH265Support(boolean support){
        Log.i("totem", "MirClientService->setH265Support->" + support);
        this.EncoderCodecSupportH265 = support;
    }

    /**
     * Rotation 0 keeps the capture width and height; any other rotation, 180 included, crosses
     * them over.
     */
    public final void setEncoderWH() {
        if (((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRotation() == 0) {
            mWidth = mScreenDisplayWidth;
            mHeight = mScreenDisplayHeight;
        } else {
            mWidth = mScreenDisplayHeight;
            mHeight = mScreenDisplayWidth;
        }
    }

    /**
     * The client takes data before header. Any failure closes and drops the client, so later calls
     * do nothing.
     */
    public final void sendAudioDataBySocket(byte[] vHeader, byte[] vData) {
        if (mAudioDataClient != null)
            try {
                mAudioDataClient.sendData(vData, vHeader);
            } catch (Exception e) {

                if (mAudioDataClient != null)
                    mAudioDataClient.close();
                mAudioDataClient = null;
            }
    }

    /**
     * Local time as "yyyy-MM-dd HH:mm:ss" for file names.
     */
    private String timeToData() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = format.format(calendar.getTime());
        return time;
    }

    /**
     * Creates a "tvpi" folder in external storage and an empty timestamped .h264 file there,
     * returning its absolute path.
     */
    private String savePath() {
        String path = Environment.getExternalStorageDirectory().toString();
        File file = new File(path + File.separator + "tvpi" + File.separator);
        if (!file.exists()) {
            file.mkdirs();
        }
        File savefile = new File(file.getAbsolutePath(), timeToData() + "_video_test.h264");
        if (!savefile.exists()) {
            try {
                savefile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return savefile.getAbsolutePath();
    }

    /**
     * Debug only: appends encoded video to the open file while enableFileDebug is on.
     */
    private void saveVideooFile(byte[] vData) {
        if (!enableFileDebug) {
            return;
        }

        if(bvos == null) {
            return;
        }

        if(vData.length ==0){
            return;
        }

        try {
            Log.d(TAG, "write video new:" + vData.length + "with total size " + audiototalSize);
            bvos.write(vData, 0, vData.length);
            audiototalSize += vData.length;
            // Over 50 MiB (52,428,800 bytes) the file is flushed and closed, and later frames are
            // not written.
            if (audiototalSize > 50*1024*1024) {
                Log.d(TAG, "video file  close ");
                bvos.flush();
                bvos.close();
                if(fvos!=null)
                    fvos.close();
                bvos = null;
                fvos = null;
            }

        } catch (Exception e) {
            // A write error abandons the file by dropping both stream references.
            e.printStackTrace();
            bvos = null;
            fvos = null;
        }

    }

    public final String getLocalIp() {
        return MirClientUtil.getLocalIp(getApplicationContext());
    }

    /**
     * −1 until resetOutputFormat adds a muxer track.
     */
    public int mVideoTrackIndex = -1;
    /**
     * Broadcasts "com.tv.screenmirror.BROADCAST" with the given value in the "Action" extra, e.g.
     * "STOP".
     */
    public final void onSendBdMsg(String action) {
        Intent intent = new Intent();
        intent.setAction("com.tv.screenmirror.BROADCAST");
        intent.putExtra("Action", action);

        sendBroadcast(intent);
    }

    public MediaMuxer mMuxer;

    /**
     * Network path for one encoder output. Config buffers are only logged and still sent, so the
     * receiver gets SPS/PPS and sendData clears stale queued frames.
     */
    private void encodeToVideoTrack(ByteBuffer encodedData) {
        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            Log.d(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
        }

        // Empty buffers and null buffers from a failed getOutputBuffer are skipped.
        if (mBufferInfo.size == 0) {
            Thread.yield();
            return;
        }
        if (encodedData != null) {
            sendData(encodedData, mBufferInfo);
        }
    }

    // Writes the encoded frame to outputStream.
    private void encodeToVideoTrack(int index) {

            // Reads the buffer with the index dequeued in doEncodeWork and mBufferInfo filled by
            // that dequeue.
            ByteBuffer encodedData = encoder.getOutputBuffer(index);

            if (mBufferInfo.size == 0) {
                Log.d(TAG, "info.size == 0, drop it.");
                encodedData = null;
            }
            if (encodedData != null) {
                try {
                    // Each frame is written and flushed at once; errors are printed and the frame
                    // is lost.
                    byte[] datastream = new byte[encodedData.remaining()];
                    encodedData.position(mBufferInfo.offset);
                    encodedData.limit(mBufferInfo.offset + mBufferInfo.size);
                    encodedData.get(datastream);
                    outputStream.write(datastream);
                    outputStream.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

    }

    public SocketClientTask mVideoDataClient = null;
    public CastSocketClientTask mAudioDataClient = null;

    public float serverVersion = 3.0f;
    /**
     * Base value for bitrate increases, which scale it rather than the current bitrate.
     */
    public int mBitRateWorking = 300_000;

    /**
     * Connection callback for the control WebSocket opened in START.
     */
    public AsyncHttpClient.WebSocketConnectCallback websocketClientControlCallback = new ControlConnectCallback(this);

    /**
     * Tells the receiver whether audio is playing, as "enableAudioSync:1" or ":0". It does nothing
     * without a control socket.
     */
    public void sendAudioSync(boolean playing) {

        if (this.mWebControlSocket == null)
            return;

        if (playing) {
            Log.e(TAG, "enableAudioSync:1");
            mWebControlSocket.send("enableAudioSync:1");
        } else {
            Log.e(TAG, "enableAudioSync:0");
            mWebControlSocket.send("enableAudioSync:0");
        }

        return;
    }

    /**
     * Scans every codec on the device and, for encoders only, ORs in AVC/HEVC support bits and
     * sets supportAAC. Bits are only added, so repeated STARTs accumulate.
     */
    private void CheckEncoderSupportCodec() {
        MediaCodecInfo codecInfo;
        int numCodecs = MediaCodecList.getCodecCount();
        int i = 0;
        for (i = 0; i < numCodecs; i++) {
            codecInfo = MediaCodecList.getCodecInfoAt(i);

            if (codecInfo.isEncoder()) {
                String[] types = codecInfo.getSupportedTypes();
               for (int j = 0; j < types.length; j++) {
                   if (types[j].equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                       EncoderCodecSupportType |= CODEC_AVC_FLAG;
                       Log.d(TAG, "AVC Supported:" + codecInfo.getName());
                   } else if (types[j].equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_HEVC)) {
                       EncoderCodecSupportType |= CODEC_HEVC_FLAG;
                       Log.d(TAG, "HEVC Supported:" + codecInfo.getName());
                   }else if (types[j].equalsIgnoreCase(MediaFormat.MIMETYPE_AUDIO_AAC)) {
                       supportAAC = true;
                       Log.d(TAG, "AAC Supported:" + codecInfo.getName());
                   }
               }
            }
       }
        Log.d(TAG, "EncoderCodecSupportType " + EncoderCodecSupportType);
    }

}
