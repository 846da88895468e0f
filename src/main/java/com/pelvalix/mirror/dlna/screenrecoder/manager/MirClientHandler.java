/*
 * Handles control text from the mirroring receiver and carries encoded video frames toward the
 * data socket. handlerMessage dispatches each message. The version reply is answered with a START
 * message and marks the session running. The send request starts the encoder and socket worker
 * threads once. A decoder status may swap the stored screen dimensions and reports them back, and
 * a "dog" message records the receiver's consumed timestamp. sendData puts a text header in front
 * of each encoded buffer and queues it on videoList, which getVideoList exposes. destroy closes
 * the data client and interrupts the workers, so a later send request can start them again.
 */
package com.pelvalix.mirror.dlna.screenrecoder.manager;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.koushikdutta.async.http.WebSocket;
import com.pelvalix.mirror.dlna.screenrecoder.runnable.EncoderWorkerRunnable;
import com.pelvalix.mirror.dlna.screenrecoder.runnable.SocketWorkerRunnable;
import com.pelvalix.mirror.dlna.task.SocketClientTask;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

public class MirClientHandler {
    public static final double FREQUENCY = 500; // 频率,每秒采集的声音数据
    public static final double RESOLUTION = 10; // 分辨率,把“强度”分为多级
    public static final long RECORD_TIME = 2000; // 时间2秒钟
    public static final int SAMPLE_RATE = 44100; // 样本率

    public static final int PORT_DATA_SOCKET = 21200;

    public static MirClientHandler instance;
    public String TAG = "MirClient";

    public final String MSG_SEND_DATA = "SENDTDATA";
    public final String MSG_SERVER_VERSION = "ServerVersion:";
    public final String MSG_DECODER_STATUS = "DecoderStatus:";

    /**
     * The queue is created without a capacity, so put in sendDataBySocket does not wait for a
     * consumer. Each entry is a text header followed by the frame bytes.
     */
    public LinkedBlockingQueue<byte[]> videoList = new LinkedBlockingQueue<byte[]>();
    public SocketClientTask mVideoDataClient = null;

    public static int CODEC_AVC_FLAG = 1;
    public static int CODEC_HEVC_FLAG = 2;
    /**
     * mCodecSupport is overwritten with the number the server reports in its version message.
     * mEncoderCodecType is the value announced in the START reply, and nothing here changes it
     * from 1.
     */
    public int mCodecSupport = CODEC_AVC_FLAG;
    public int mEncoderCodecType = CODEC_AVC_FLAG;
    public Thread encoderThread;
    public Thread socketThread;

    /**
     * The handler is created on the first call and reused afterwards. Its data client keeps the
     * server IP that was read when it was built.
     */
    public static MirClientHandler getInstance() {
        if (instance == null) {
            instance = new MirClientHandler();
        }
        return instance;
    }

    public MirClientHandler() {
        // The data client targets port 21200 on the server IP that MirClientState holds at
        // construction time, so that IP must be stored before the first getInstance call.
        if (this.mVideoDataClient == null) {
            this.mVideoDataClient = new SocketClientTask(MirClientState.getInstance().getServerIp(), PORT_DATA_SOCKET);
        }
    }

    public void setVideoDataClient(SocketClientTask socketClient) {
        this.mVideoDataClient = socketClient;
    }

    public void handlerMessage(String msg, WebSocket webSocket) {
        // SENDTDATA must match exactly, while the version and decoder prefixes match any suffix.
        // Anything else goes to handlerDefault, which acts only on the "dog" prefix.
        if (msg.equals(MSG_SEND_DATA)) {
            handlerSending();
        } else if (msg.startsWith(MSG_SERVER_VERSION)) {
            handlerStarted(msg, webSocket);
        } else if (msg.startsWith(MSG_DECODER_STATUS)) {
            handlerDecoder();
        } else {
            handlerDefault(msg);
        }
    }

    private void handlerSending() {
        // A non-null encoderThread means the workers are already running, so a repeated request is
        // only logged. destroy resets both thread fields to allow a restart.
        if (encoderThread == null) {
            Log.d(TAG, "start Encode....");
            // The stop flag is cleared before the threads start, so they do not see a stop left
            // over from an earlier session.
            MirClientState.getInstance().setStopFlag(false);
            encoderThread = new Thread(new EncoderWorkerRunnable(), "Encoder Thread");
            encoderThread.start();
            socketThread = new Thread(new SocketWorkerRunnable(), "Socket Thread");
            socketThread.start();
        } else {
            Log.d(TAG, "not null....");
        }
    }

    private void handlerStarted(String msg, WebSocket webSocket) {
        Log.d(TAG, MSG_SERVER_VERSION + msg);
        if (!msg.contains(":")) {
            return;
        }
        // For "ServerVersion:1.0:2" the split gives ["ServerVersion", "1.0", "2"]: arr[1] is
        // logged and mCodecSupport becomes 2. A non-numeric third part is caught and leaves the
        // old value.
        String[] arr = msg.split(":");
        if (arr.length > 2) {
            Log.d(TAG, "ServerVersion fitted with : " + arr[1]);
            try {
                int version = Integer.parseInt(arr[2]);
                mCodecSupport = version;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (webSocket != null) {
            // The reply reads "START:<local ip>:<mEncoderCodecType>". With a null socket no reply
            // is sent, but the run status is still set.
            webSocket.send("START:" + MirClientUtil.getLocalIp(MirClientState.getInstance().getContext()) + ":" + mEncoderCodecType);
        }
        MirClientState.getInstance().setmRunStatus(true);
    }

    private void handlerDecoder() {
        MirClientState.getInstance().setmRotation(true);
        Log.d(TAG, "sethw:" + MirClientUtil.getScreenDisplayWidth(MirClientState.getInstance().getContext()) + "x" + MirClientUtil.getScreenDisplayHeight(MirClientState.getInstance().getContext()));
        Log.d(TAG, "mRotation set true");
        // Dimensions are adjusted before sendMsg, so the "sethw" message carries the swapped width
        // and height.
        setEncoderWH(MirClientState.getInstance().getContext());
        MirClientSendMessage.getInstance().sendMsg(MirClientSendMessage.TYPE.MSG_SEND_WH);
    }


    private void handlerDefault(String msg) {
        // A length above 3 guarantees a suffix after the prefix. "dog12345" stores 12345 as the
        // consumed timestamp, while "dog" alone or a non-numeric suffix stores nothing.
        if (msg.length() > 3) {
            String dog = msg.substring(0, 3);
            if (!TextUtils.isEmpty(dog) && dog.equals("dog")) {
                String tsp = msg.substring(3);
                try {
                    MirClientState.getInstance().setTsComsumed(Long.parseLong(tsp));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void setEncoderWH(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Display rotation constants 0 to 3 give 0 here for 0 and 180 degrees, and in that case
        // the stored width and height trade places. For 90 and 270 degrees they are left
        // unchanged.
        int rotation = (wm.getDefaultDisplay().getRotation()) % 2;
        if (rotation == 0) {
            int tmp = MirClientState.getInstance().getScreenWidth();
            MirClientState.getInstance().setScreenWidth(MirClientState.getInstance().getScreenHeight());
            MirClientState.getInstance().setScreenHeight(tmp);
        }
    }

    public void destroy() {
        // Closing first sets mVideoDataClient to null, so frames arriving after this are no longer
        // queued by sendDataBySocket.
        closeSocket();
        if (encoderThread != null) {
            encoderThread.interrupt();
            encoderThread = null;
        }
        if (socketThread != null) {
            socketThread.interrupt();
            socketThread = null;
        }
    }

    public void closeSocket() {
        if (mVideoDataClient != null) {
            mVideoDataClient.close();
        }
        mVideoDataClient = null;
    }

    /**
     * Empty buffers are skipped entirely, with no header and no queue entry.
     */
    public void sendData(ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo) {
        if (bufferInfo.size != 0) {
            Log.d(TAG, "got buffer, info: size=" + bufferInfo.size + ", presentationTimeUs=" + bufferInfo.presentationTimeUs + ", offset=" + bufferInfo.offset);
            boolean isOverflow = false;
            // The header has the form "offset,size,presentationTimeUs,flags.", for example
            // "0,1500,33333,1.", and is placed in front of the payload.
            String videoSetting = bufferInfo.offset + "," + bufferInfo.size + "," + bufferInfo.presentationTimeUs + "," + bufferInfo.flags + ".";

            // encData is sized from remaining() before position and limit are moved. get succeeds
            // only when the range offset to offset+size holds at least that many bytes; otherwise
            // BufferUnderflowException marks the frame and it is not queued.
            byte[] encData = new byte[outputBuffer.remaining()];
            try {
                outputBuffer.position(bufferInfo.offset);
                outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                // The bytes are copied into encData here, so the caller can release the codec
                // buffer as soon as this method returns.
                outputBuffer.get(encData);
            } catch (BufferUnderflowException e) {
                isOverflow = true;
                e.printStackTrace();
                Log.d(TAG, "got a frame error");
            }
            if (!isOverflow) {
                sendDataBySocket(videoSetting.getBytes(), encData);
            }
        }
    }


    private void sendDataBySocket(byte[] setting, byte[] videoData) {
        // Without a data client the frame is dropped without any log entry.
        if (mVideoDataClient != null) {
            byte[] arrData = new byte[setting.length + videoData.length];
            System.arraycopy(setting, 0, arrData, 0, setting.length);
            System.arraycopy(videoData, 0, arrData, setting.length, videoData.length);
            if (videoList != null) {
                try {
                    videoList.put(arrData);
                    Log.d(TAG, "sendDataBySocket add success");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log.e(TAG, "sendDataBySocket add failed");
                }
            } else {
                Log.d(TAG, "sendDataBySocket failed");
            }
        }
    }

    /**
     * Flagged data is passed straight to the client and bypasses videoList. mVideoDataClient must
     * be non-null here, which is no longer true after closeSocket until setVideoDataClient
     * supplies a new client.
     */
    public void sendData(byte flag, byte[] audioData) throws IOException {
        mVideoDataClient.sendData(flag, audioData);
    }

    public LinkedBlockingQueue<byte[]> getVideoList() {
        return videoList;
    }

    private void startRecord() {
        Log.d(TAG, "startRecord");
        // 根据采样率，采样精度，单双声道来得到frame的大小。
        int bufsize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT); // 计算最小缓冲区
    }

}
