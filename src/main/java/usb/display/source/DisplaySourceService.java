/*
 * Streams the device screen, and optionally audio, to a sink over a USB bridge. The constructor
 * turns preset indices into a resolution, frame rate and bitrate and gets a MediaProjection.
 * start() opens the bridge and starts heartbeat, sink-watch and watchdog threads; the watchdog
 * repeats the preset parameters until the sink answers. A valid sink-available message starts a
 * VideoEncodeThread, which mirrors the screen through a virtual display and GL renderer into an
 * H.264 encoder, sends each encoded buffer, and may start an AudioCaptureThread that sends raw
 * PCM. Every bridge send and every use of the shared control buffer runs under one lock, and
 * per-second statistics reach the listener through a Handler.
 */
package usb.display.source;

import android.content.Context;
import android.content.Intent;
import android.hardware.display.VirtualDisplay;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.opengl.EGL14;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Range;
import android.view.Surface;
import android.view.WindowManager;

import usb.display.base.FrameListener;
import usb.display.base.SourceBase;
import usb.display.base.SourceConfig;
import usb.display.base.StatsSnapshot;
import usb.display.base.StreamStats;
import usb.display.base.gl.EglRenderer;
import usb.display.base.gl.ShaderProgram;

import com.selvaro.droidusbsource.MediaControlBrocastFactory;
import com.selvaro.droidusbsource.RotationWatcher;
import com.selvaro.droidusbsource.ServiceManager;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class DisplaySourceService extends SourceBase {
    public final String tag = DisplaySourceService.class.getSimpleName();
    public final Context context;
    /**
     * The encoder reads these two statics when it configures the codec. A sink-available message
     * overwrites them with the preset values before any encoder thread starts, so the initializers
     * matter only if an encoder is built some other way.
     */
    public static int videoBitrate = 50000000;
    public static int frameRate = 60;
    /**
     * All three stop flags start true, so no background loop runs until start() clears them. The
     * loops check these flags once per pass and are never interrupted, so setting a flag stops its
     * thread within about one sleep period.
     */
    public boolean watchDogStop = true;
    public boolean heartBeatStop = true;
    public boolean sinkHeartBeatStop = true;
    public VideoEncodeThread encoderThread = null;
    public MediaProjection mediaProjection = null;
    /**
     * Guards every UsbBridge.send in this class, so messages from the encoder, audio, heartbeat
     * and watchdog threads never interleave, and guards each clear/put/flip/send sequence on
     * controlBuffer.
     */
    public final Object lock = new Object();
    /**
     * 16 bytes hold up to four ints. The buffer is reused for the three-int parameter message
     * (type 1) and the two-int size message (type 11), so it must be filled and sent inside one
     * lock section.
     */
    public final ByteBuffer controlBuffer = ByteBuffer.allocate(16);
    /**
     * Supplied by the caller and sent once, as message type 12, on the first sink-available
     * message.
     */
    public ByteBuffer sinkInitBuffer;
    public boolean sinkReady;
    public int sinkWidth;
    public int sinkHeight;
    public int sinkDensityDpi;
    /**
     * Cleared on the first sink-available message so the init buffer is never sent twice by the
     * same instance.
     */
    public boolean sinkInitPending = true;
    /**
     * Counts one-second periods with no message from the sink. Message types 1, 2 and 3 reset it
     * to zero, and SinkHeartBeatRunnable raises it.
     */
    public int heartBeatMisses = 0;
    public AudioCaptureThread audioThread = null;
    public final AtomicBoolean audioStarted = new AtomicBoolean();
    public final ServiceManager serviceManager = new ServiceManager();
    public EglRenderer eglRenderer = null;
    /**
     * Each stream keeps three stats objects. The first is the current one-second window, the Prev
     * one is the previous window (merged with the current one for each report), and the Last one
     * accumulates every finished window.
     */
    public StreamStats videoStats;
    public StreamStats videoStatsPrev;
    public StreamStats videoStatsLast;
    public StreamStats audioStats;
    public StreamStats audioStatsPrev;
    public StreamStats audioStatsLast;
    public int videoFrameCount;
    public int audioFrameCount;
    /**
     * Selects the audio source: 0 captures playback (API 29 and up) and 1 or 2 records the
     * microphone. Values outside 0..2 from the sink are reset to 0.
     */
    public static int micMode = 0;
    public final DisplaySourceService.StatisticsHandler handler;
    public final DisplaySourceService.StatisticsListener listener;

    /**
     * The constructor must run on a thread with a Looper, because StatisticsHandler uses Handler's
     * implicit constructor, which binds to the calling thread's Looper. resultCode and data must
     * be the result of the screen-capture consent activity.
     */
    public DisplaySourceService(Context context, 
                                final SourceConfig config, int resultCode, Intent data, ByteBuffer sinkInitBuffer,
                                int iframeRate,int iResolution, int iBitRate, DisplaySourceService.StatisticsListener listener) {
        super(context, config, 2);
        this.context = context;
        this.sinkInitBuffer = sinkInitBuffer;
        this.sinkInitPending = true;
        this.videoStats = new StreamStats();
        this.videoStatsPrev = new StreamStats();
        this.videoStatsLast = new StreamStats();
        this.videoFrameCount = 0;
        this.audioStats = new StreamStats();
        this.audioStatsPrev = new StreamStats();
        this.audioStatsLast = new StreamStats();
        this.audioFrameCount = 0;
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager)this.context.getSystemService("window")).getDefaultDisplay().getRealMetrics(metrics);
        int rotation = ((WindowManager)this.context.getSystemService("window")).getDefaultDisplay().getRotation();

        // Replaces the shared static stop flag with a new, cleared flag. Every instance shares
        // this field.
        audioStopFlag = new AtomicBoolean(false);
        // width, height and the preset fields are static and only written through this, so the
        // values from the newest instance apply to all of them. This default is always overwritten
        // just below.
        this.width = 1920;
        this.height = 1080;

        // Only index 1 selects 1920x1080. Every other value, including 0 and negative values,
        // gives 1280x720.
        if(iResolution == 1)
        {
        	this.width = 1920;
        	this.height = 1080;
        }
        else
        {
        	this.width = 1280;
        	this.height = 720;
        }       
        // Indices 1, 2 and 3 give 30, 40 and 50 fps. Any other value gives 60.
        if(iframeRate == 1)
        {
        	this.presetFrameRate = 30;
        }
        else if(iframeRate == 2)
        {
        	this.presetFrameRate = 40;
        }
        else if(iframeRate == 3)
        {
        	this.presetFrameRate = 50;
        }
        else
        {
        	this.presetFrameRate = 60;
        }
        
        // Indices 1 to 8 give 2, 4, 6, 8, 10, 20, 30 and 40 Mbit/s. Any other value gives 50
        // Mbit/s; for example, iBitRate = 6 gives 20000000 and iBitRate = 0 gives 50000000.
        if(iBitRate == 1)
        {
        	this.presetBitrate = 2000000;
        }
        else if(iBitRate == 2)
        {
        	this.presetBitrate = 4000000;
        }
        else if(iBitRate == 3)
        {
        	this.presetBitrate = 6000000;
        }
        else if(iBitRate == 4)
        {
        	this.presetBitrate = 8000000;
        }
        else if(iBitRate == 5)
        {
        	this.presetBitrate = 10000000;
        }
        else if(iBitRate == 6)
        {
        	this.presetBitrate = 20000000;
        }
        else if(iBitRate == 7)
        {
        	this.presetBitrate = 30000000;
        }
        else if(iBitRate == 8)
        {
        	this.presetBitrate = 40000000;
        }
        else
        {
        	this.presetBitrate = 50000000;
        }
        try {
            if (this.mediaProjection != null) {
            	UsbBridge.logger.log("DisplaySourceService mediaProjection_.stop() !!!!");
                this.mediaProjection.stop();
                this.mediaProjection = null;
            }
        } catch (Exception e) {
        	UsbBridge.logger.log("DisplaySourceService mediaProjection_.stop() error!!!!");
            e.printStackTrace();
        }
        // The handler delivers statistics messages from the encoder and audio threads to the
        // listener on the constructing thread, and it also receives the projection callbacks.
        this.handler = new DisplaySourceService.StatisticsHandler(null);
        this.listener = listener;
        MediaProjectionManager manager
            = (MediaProjectionManager)context.getSystemService("media_projection");
        // getMediaProjection can return null. In that case no stop callback is registered, and the
        // encoder's createVirtualDisplay call throws inside the try block at the virtual-display
        // step, where the exception is only printed.
        this.mediaProjection = manager.getMediaProjection(resultCode, data);
        if (this.mediaProjection != null) {
            DisplaySourceService.ProjectionCallback callback = new DisplaySourceService.ProjectionCallback(null);
            // onStop is delivered on this handler's thread, the thread that built the service.
            this.mediaProjection.registerCallback(callback, this.handler);
        }

        this.serviceManager.getWindowManager().registerRotationWatcher(new RotationWatcher(this));
    }

    /**
     * Handles control messages from the sink: 1 means a sink is available, 2 means it is gone, and
     * 3 is a test ping. Other types are logged and ignored. data is read with relative getInt
     * calls, so its position must be at the start of the payload.
     */
    public void onMessageReceived(int src, int type, ByteBuffer data) {
        Log.d(this.tag, "onMessageReceived");
        switch(type) {
            case 1:
                // Any reply from the sink stops the watchdog's repeated parameter messages and
                // resets the missed-heartbeat count.
                this.watchDogStop = true;
                this.heartBeatMisses = 0;
                Log.d(this.tag, "onMessageReceived: Received MSG_SINK_AVAILABLE");
                 
                if (this.sinkInitPending) {
                    this.sinkInitPending = false;
                    synchronized(this.lock) {
                        ((Buffer) this.sinkInitBuffer).position(0);
                        UsbBridge.send(1, 12, this.sinkInitBuffer);
                    }
                }

                // The payload is width, height and density as three ints. An optional second group
                // of three ints carries frame rate, bitrate and mic mode. A payload shorter than
                // 12 bytes falls through to the invalid-message log.
                if (data.remaining() >= 12) {
                    int newWidth = data.getInt();
                    int newHeight = data.getInt();
                    int newDensity = data.getInt();
                    if (data.remaining() >= 12) {
                        frameRate = data.getInt();
                        videoBitrate = data.getInt();
                        micMode = data.getInt();
                        if(micMode < 0 || micMode > 2)
                        {
                        	micMode = 0;
                        }

                    }
                    
                    UsbBridge.logger.log(" params width = " + newWidth + "  height = " + newHeight + 
                    		" framerate = " + frameRate + " bitrate = " + videoBitrate +
                    		" mEnableMic=  " + micMode + " densityDpi =  " + newDensity);

                    // the local presets override what the sink requested
                    newWidth = this.width;
                    newHeight = this.height;
                    frameRate = this.presetFrameRate;
                    videoBitrate = this.presetBitrate;
                    micMode = this.presetMicMode;
                    
                    UsbBridge.logger.log("  width = " + newWidth + "  height = " + newHeight + 
                    		" framerate = " + frameRate + " bitrate = " + videoBitrate +
                    		" mEnableMic=  " + micMode + " densityDpi =  " + newDensity);
 
                    // Width and height here are the presets, so in practice only the sink's
                    // density decides. For example, 320 dpi passes, while 40 or 700 skips the
                    // break and logs the message as invalid.
                    if (newWidth >= 0 && newWidth <= 4096 && newHeight >= 0 && newHeight <= 4096 && newDensity >= 60 && newDensity <= 640) {
                        Log.d(this.tag, "handleSinkAvailable: Accessory display sink available: width=" + newWidth + ", height=" + newHeight + ", densityDpi=" + newDensity);
                        // An encoder starts only on the first valid message after start() while
                        // the sink heartbeat is still watching. Repeated available messages while
                        // sinkReady is set do nothing, and none start encoding after the sink
                        // heartbeat has given up.
                        if (!this.sinkReady && !this.sinkHeartBeatStop) {
                        	MediaControlBrocastFactory.sendServiceStatusBorocast(context, 2);
                            this.sinkReady = true;
                            this.sinkWidth = newWidth;
                            this.sinkHeight = newHeight;
                            this.sinkDensityDpi = newDensity;
                            // Signals any earlier encoder thread and renderer to stop before a new
                            // encoder is created. The old thread tears itself down asynchronously
                            // and is not joined.
                            this.releaseVirtualDisplay();
                            this.encoderThread = new DisplaySourceService.VideoEncodeThread(this.context, this.sinkWidth, this.sinkHeight, this.sinkDensityDpi);
                            this.encoderThread.start();
                        }
                        break;
                    }
                }

                // Reached when the payload is too short or the size or density is out of range.
                // The service state is left unchanged, apart from the watchdog stop, the
                // miss-count reset and the one-time init send above.
                Log.d(this.tag, "onMessageReceived: Receive invalid MSG_SINK_AVAILABLE message.");
                break;
            case 2:
            	// Broadcasts status 4, stops the watchdog, clears the sink geometry and stops
            	// encoding. The heartbeat threads keep running, but no new encoder can start until
            	// sinkReady is cleared again, which this case does.
            	MediaControlBrocastFactory.sendServiceStatusBorocast(context, 4);
                this.watchDogStop = true;
                this.heartBeatMisses = 0;
                Log.d(this.tag, "onMessageReceived: Received MSG_SINK_NOT_AVAILABLE");
                Log.d(this.tag, "handleSinkNotAvailable: Accessory display sink not available.");
                this.sinkReady = false;
                this.sinkWidth = 0;
                this.sinkHeight = 0;
                this.sinkDensityDpi = 0;
                this.releaseVirtualDisplay();
                break;
            case 3:
                // A test message only proves the sink is alive, so it only resets the miss
                // counter.
                this.heartBeatMisses = 0;
                Log.d(this.tag, "onMessageReceived: Received MSG_SINK_TEST");
        }

    }

    /**
     * The bridge is opened first so the parameter message below can be sent. The sink heartbeat
     * thread starts before the first send so that misses are counted from the start.
     */
    public void start() {
    	UsbBridge.logger.log("DisplaySourceService start");
    	UsbBridge.open(sourceId, this);
        this.sinkHeartBeatStop = false;
        Thread thread = new Thread(new DisplaySourceService.SinkHeartBeatRunnable(), "SinkHeartBeatThread");
        thread.start();
        
        // Announces the preset frame rate, bitrate and mic mode as three ints in message type 1.
        // The watchdog repeats this message until the sink replies.
        synchronized(this.lock) {   	
        	((Buffer) this.controlBuffer).clear();
        	this.controlBuffer.putInt(this.presetFrameRate);
        	this.controlBuffer.putInt(this.presetBitrate);
        	this.controlBuffer.putInt(this.presetMicMode);
            ((Buffer) this.controlBuffer).flip();
            UsbBridge.send(1, 1, this.controlBuffer);
        }
        
        // Cleared so the first valid sink-available message after a restart can start an encoder.
        this.sinkReady = false;
        this.watchDogStop = false;
        this.heartBeatStop = false;
        Thread watchDogThread = new Thread(new DisplaySourceService.WatchDogRunnable(), "WatchDogThread");
        Thread heartBeatThread = new Thread(new DisplaySourceService.HeartBeatRunnable(), "HeartBeatThread");
        watchDogThread.start();
        heartBeatThread.start();
    }
    /**
     * Closes the bridge, then sets every loop's stop flag, clears the sink geometry, stops
     * encoding and ends the projection. A new projection grant is needed before this object can
     * encode again.
     */
    public void stop() {
    	UsbBridge.logger.log("DisplaySourceService stop");
        UsbBridge.close(sourceId);
        this.heartBeatStop = true;
        this.sinkHeartBeatStop = true;
        this.watchDogStop = true;
        Log.d(this.tag, "handleSinkNotAvailable: Accessory display sink not available.");
        this.sinkReady = false;
        this.sinkWidth = 0;
        this.sinkHeight = 0;
        this.sinkDensityDpi = 0;
        this.releaseVirtualDisplay();
        // Exceptions from stopping the projection are printed and ignored so that stop() always
        // finishes.
        try {
            if (this.mediaProjection != null) {
                //Handles Media Projection Stop
                UsbBridge.logger.log("stop mediaProjection_.stop()!!!!");
                this.mediaProjection.stop();
                this.mediaProjection = null;
            }
        } catch (Exception e) {
        	UsbBridge.logger.log("stop mediaProjection_.stop() error!!!!");
            e.printStackTrace();
        }

    }
    /**
     * Static defaults that the constructor overwrites from its preset indices. The watchdog and
     * start() send the preset values to the sink.
     */
    public static int width = 1920;
    public static int height = 1080;
    public static int presetFrameRate = 60;
    public static int presetBitrate = 50000000;
    public static int presetMicMode = 0;
    /**
     * One stop flag shared by every audio thread. An audio thread checks it before each read and
     * after each successful read.
     */
    public static AtomicBoolean audioStopFlag = new AtomicBoolean(false);
    
    public static boolean hasAudioPermission(DisplaySourceService service) {
        // 0 is the value of PackageManager.PERMISSION_GRANTED, so this is true only when
        // RECORD_AUDIO has been granted to the context.
        return service.context.checkSelfPermission("android.permission.RECORD_AUDIO") == 0;
    }
    
    /**
     * Only signals the encoder thread and the renderer loop to stop and drops the references. The
     * codec, surfaces and virtual display are released by the encoder thread itself, so this
     * returns before teardown is done.
     */
    public final void releaseVirtualDisplay() {
        Log.d(this.tag, "releaseVirtualDisplay: ");
        VideoEncodeThread thread = this.encoderThread;
        if (thread != null) {
            thread.stopRequested = true;
            this.encoderThread = null;
        }
        
        EglRenderer renderer = this.eglRenderer;
        if (renderer != null) {
            renderer.running = false;
            this.eglRenderer = null;
        }

    }

    
    /**
     * Passes statistics from background threads to the listener on the handler's thread. Message 1
     * carries video figures and message 2 carries audio figures, each as a rate and a bitrate
     * joined by "X".
     */
    public final class StatisticsHandler extends Handler {
        public StatisticsHandler(RotationWatcher watcher) {
        }
        
        @Override
        public void handleMessage(Message message) {
    
    			switch(message.what) {
                case 1:
                	// For example, "59.8X4882.8" splits into a frame rate of 59.8 and a bitrate of
                	// 4882.8 (the sender has already divided the bitrate by 1024). A string
                	// without "X" would make ss[1] throw.
                	String ss[] = ((String)message.obj).split("X");
                	float fVideoFrameRate = Float.parseFloat(ss[0]);
                	float fVideoBitRate = Float.parseFloat(ss[1]);
                	
                	listener.onVideoStatis(fVideoFrameRate,fVideoBitRate);

                    return;
                case 2:
                	String ss1[] = ((String)message.obj).split("X");
                	float fAudioFrameRate = Float.parseFloat(ss1[0]);
                	float fAudioBitRate = Float.parseFloat(ss1[1]);
                	
                	listener.onAudioStatis(fAudioFrameRate,fAudioBitRate);
                	return;
                default:
                    return;
            }

        }
    }
    
    /**
     * Owns one encoding session: it creates the codec, renderer and virtual display, runs the
     * render loop on its own thread, and tears everything down when stopRequested is set.
     */
    public final class VideoEncodeThread extends Thread {
        public MediaCodec.BufferInfo bufferInfo;
        public int width;
        public int height;
        /**
         * Volatile because releaseVirtualDisplay sets it from another thread, and the render loop
         * must see the change.
         */
        public volatile boolean stopRequested;
        public MediaCodec codec;
        public Surface inputSurface;
        public VirtualDisplay virtualDisplay;


        /**
         * Takes at most one encoded buffer per call, waiting up to 10,000 µs (10 ms). Negative
         * indices, such as a timeout or a format change, are ignored. The buffer is sent without
         * checking bufferInfo flags, so every dequeued buffer goes to the sink.
         */
        public final void drainEncoderOutput() {
            int bufferIndex = this.codec.dequeueOutputBuffer(this.bufferInfo, 10000L);
            if (bufferIndex >= 0) {
                ByteBuffer buffer = this.codec.getOutputBuffer(bufferIndex);
                // The first buffer after a stats reset starts the first one-second window.
                if (DisplaySourceService.this.videoFrameCount == 0) {
                    DisplaySourceService.this.videoStats.startMillis = System.currentTimeMillis();
                }

                ++DisplaySourceService.this.videoFrameCount;
                // Once a window is a second old, it is merged with the previous window and the
                // result is reported. For example, windows of 59 and 61 frames are combined into
                // one snapshot before it is sent as message 1 and logged.
                if (System.currentTimeMillis() >= DisplaySourceService.this.videoStats.startMillis + 1000L) {
                    StreamStats stats = new StreamStats();
                    stats.add(DisplaySourceService.this.videoStatsPrev);
                    stats.add(DisplaySourceService.this.videoStats);
                    StatsSnapshot snapshot = stats.snapshot();
                	Message msg = handler.obtainMessage();
                	msg.what = 1;
                	msg.obj = snapshot.frameRate+ "X" + snapshot.bitrate/1024.0F;
                	msg.sendToTarget();
                	
                	UsbBridge.logger.log("resolution  =  " + width + " X " + height + "  bitrate = " +
                		    snapshot.bitrate/1024.0F + "  framerate =  "+ snapshot.frameRate);                    	
                    // The finished window is added to the running total, becomes the previous
                    // window, and the current window restarts. The buffer that triggered the
                    // rollover is counted in the new window.
                    DisplaySourceService.this.videoStatsLast.add(DisplaySourceService.this.videoStats);
                    DisplaySourceService.this.videoStatsPrev.set(DisplaySourceService.this.videoStats);
                    DisplaySourceService.this.videoStats.reset();
                    DisplaySourceService.this.videoStats.startMillis = System.currentTimeMillis();
                }

                // Counts the bytes between position and limit, which are the bytes UsbBridge.send
                // is given.
                DisplaySourceService.this.videoStats.bytes += (long)(buffer.limit() - buffer.position());
                ++DisplaySourceService.this.videoStats.frameCount;
                ++DisplaySourceService.this.videoStats.sampleCount;
                // Sent under the shared lock so that video data does not interleave with
                // heartbeat, control or audio messages.
                synchronized(DisplaySourceService.this.lock) {
                    UsbBridge.send(1, 2, buffer);
                }
                // The buffer is released only after it has been sent, because it belongs to the
                // codec and may be reused once it is released.
                this.codec.releaseOutputBuffer(bufferIndex, false);
            }
        }

        @Override
        public void run() {
            synchronized(DisplaySourceService.this.lock) {
                ((Buffer) DisplaySourceService.this.controlBuffer).clear();
                DisplaySourceService.this.controlBuffer.putInt(this.width);
                DisplaySourceService.this.controlBuffer.putInt(this.height);
                ((Buffer) DisplaySourceService.this.controlBuffer).flip();
                UsbBridge.send(1, 11, DisplaySourceService.this.controlBuffer);
            }

            // Below API 29, or when a mic mode is selected, audio starts only for mic modes 1 and
            // 2 and only with RECORD_AUDIO. On API 29 and up with mode 0, playback capture also
            // needs the projection. An existing audio thread is kept, never duplicated.
            if (Build.VERSION.SDK_INT < 29 || DisplaySourceService.micMode != 0) {
                if (DisplaySourceService.micMode == 1 || DisplaySourceService.micMode == 2) {
                    if (DisplaySourceService.hasAudioPermission(DisplaySourceService.this)) {
                        if (DisplaySourceService.this.audioThread == null) {
                            DisplaySourceService.this.audioThread = new DisplaySourceService.AudioCaptureThread();
                            try {
                                DisplaySourceService.audioStopFlag.set(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            DisplaySourceService.this.audioThread.start();
                        }
                    }
                }
            } else if (DisplaySourceService.hasAudioPermission(DisplaySourceService.this) && DisplaySourceService.this.mediaProjection != null) {
                if (DisplaySourceService.this.audioThread == null) {
                    DisplaySourceService.this.audioThread = new DisplaySourceService.AudioCaptureThread()	;
                    try {
                        DisplaySourceService.audioStopFlag.set(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    DisplaySourceService.this.audioThread.start();
                }
            }
            // Each pass builds a new codec, renderer and virtual display. If the render loop ends
            // while no stop is requested, the whole pipeline is torn down and rebuilt.
            while(!this.stopRequested) {
                MediaFormat format;
                try {
                    // A failure to create an AVC encoder ends this thread with the
                    // RuntimeException. Audio, if it was started, is not stopped by this path.
                    this.codec = MediaCodec.createEncoderByType("video/avc");
                } catch (IOException e) {
                    throw new RuntimeException("failed to create video/avc encoder", e);
                }
                format = MediaFormat.createVideoFormat("video/avc", this.width, this.height);
                format.setInteger("color-format", MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                MediaCodecInfo.CodecCapabilities encoderCapabilities = codec.getCodecInfo().getCapabilitiesForType("video/avc") ;
                MediaCodecInfo.EncoderCapabilities encCapabilities    = encoderCapabilities.getEncoderCapabilities() ;
                MediaCodecInfo.VideoCapabilities  videoCapabilities   = encoderCapabilities.getVideoCapabilities() ;
                Range<Integer>  bitrateRange  = videoCapabilities.getBitrateRange() ;
	            Integer max_bitrate = (Integer)bitrateRange.getUpper() ;

                UsbBridge.logger.log("max_bitrate = "+max_bitrate+" ");
                // The requested bitrate is capped at the encoder's maximum. For example, a request
                // of 50000000 on an encoder whose upper limit is 40000000 is configured as
                // 40000000.
                if(max_bitrate < DisplaySourceService.videoBitrate)
                {
                	format.setInteger(MediaFormat.KEY_BIT_RATE, max_bitrate);
                }else
                {
                	format.setInteger(MediaFormat.KEY_BIT_RATE, DisplaySourceService.videoBitrate);
                }
                
                format.setInteger(MediaFormat.KEY_FRAME_RATE, DisplaySourceService.frameRate);
                format.setInteger(MediaFormat.KEY_CAPTURE_RATE, DisplaySourceService.frameRate);
                // The value is in microseconds and frameRate must be non-zero. At 60 fps it is
                // 1000000 / 60 = 16666 µs, so a static screen still yields a frame about every
                // 16.7 ms.
                format.setInteger(MediaFormat.KEY_REPEAT_PREVIOUS_FRAME_AFTER, 1000000 / DisplaySourceService.frameRate);
                // Uses the first supported mode in the order constant quality, variable bitrate,
                // constant bitrate. If none is supported, the key is left unset and the encoder's
                // default applies.
                if (encCapabilities.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ)) {
                	UsbBridge.logger.log( "Setting bitrate mode to constant quality");
                    format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ);
                    format.setInteger(MediaFormat.KEY_QUALITY, 4);
                } else if (encCapabilities.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR)) {
                	UsbBridge.logger.log( "Setting bitrate mode to variable bitrate");
                    format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
                } else if (encCapabilities.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR)) {
                	UsbBridge.logger.log( "Setting bitrate mode to constant bitrate");
                    format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
                }
                // Asks for a key frame every second, so a sink that drops data can resume within
                // about one second.
                format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    format.setFloat(MediaFormat.KEY_MAX_FPS_TO_ENCODER, DisplaySourceService.frameRate);
                } else {
                	UsbBridge.logger.log("Max FPS is only supported since Android 10, the option has been ignored");
                }
                // Flag 1 is MediaCodec.CONFIGURE_FLAG_ENCODE. No output surface or crypto is used
                // because the encoded output is pulled through drainEncoderOutput.
                this.codec.configure(format, (Surface)null, (MediaCrypto)null, 1);
                // createInputSurface must come after configure and before start. This surface is
                // handed to the renderer, not to the virtual display.
                this.inputSurface     = codec.createInputSurface();
                UsbBridge.logger.log("egl render Width:" + this.width + ",Height:"+this.height);        
                // The renderer draws into the codec's input surface at frameRate. Its own surface
                // is what the virtual display fills, and the FrameListener lets the render loop
                // call back into this thread's drainEncoderOutput.
                EglRenderer renderer = new EglRenderer(inputSurface, this.width, this.height, frameRate);
                renderer.frameListener = new FrameListener(this);
                eglRenderer = renderer;
                Surface surface = renderer.surface;
                // Stats are reset for each new session so reports do not mix with an earlier
                // pipeline.
                DisplaySourceService.this.videoFrameCount = 0;
                DisplaySourceService.this.videoStats.reset();
                DisplaySourceService.this.videoStatsPrev.reset();
                DisplaySourceService.this.videoStatsLast.reset();
                try {
                    // Mirrors the screen into the renderer's surface at the encoder's size. Any
                    // exception, such as a missing projection, is only printed, and the loop then
                    // runs with no source frames.
                    this.virtualDisplay = DisplaySourceService.this.mediaProjection.createVirtualDisplay("SelvaRo Windows USB Display"
                    		, this.width, this.height, 1
                    		,16, surface
                    		, (VirtualDisplay.Callback)null
                    		,(Handler)null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                try {
                    // A failure to start the codec is printed. The render loop still runs, and
                    // calls that need a started codec may then throw.
                    this.codec.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d(DisplaySourceService.this.tag, "eglRender start");
                renderer.running = true;
                // render loop: draws the captured texture into the encoder surface until released
                while (renderer.running && !this.stopRequested) {
                    EGLDisplay display = renderer.eglDisplay;
                    EGLSurface eglSurface = renderer.eglSurface;
                    // Makes the EGL context current on every pass. If that fails, the
                    // RuntimeException ends the thread without the teardown below.
                    if (!EGL14.eglMakeCurrent(display, eglSurface, eglSurface, renderer.eglContext)) {
                        throw new RuntimeException("eglMakeCurrent failed");
                    }
                    // The frameAvailable flag is cleared before updateTexImage, so a frame that
                    // arrives during the update sets it again and is picked up on the next pass.
                    if (renderer.frameAvailable) {
                        renderer.frameAvailable = false;
                        renderer.surfaceTexture.updateTexImage();
                    }
                    // Draws only when frameIntervalNanos has passed since the last drawn frame.
                    // Between draws the loop keeps polling without sleeping, so new source frames
                    // are latched but not drawn.
                    if ((renderer.nowNanos = System.nanoTime()) - renderer.lastFrameNanos >= renderer.frameIntervalNanos) {
                        ShaderProgram program = renderer.program;
                        GLES20.glUseProgram(program.programId);
                        GLES20.glEnableVertexAttribArray(program.positionHandle);
                        GLES20.glVertexAttribPointer(program.positionHandle, 3, GLES20.GL_FLOAT, false, 12, ShaderProgram.vertexBuffer);
                        GLES20.glEnableVertexAttribArray(program.texCoordHandle);
                        GLES20.glVertexAttribPointer(program.texCoordHandle, 4, GLES20.GL_FLOAT, false, 16, ShaderProgram.texCoordBuffer);
                        Matrix.setIdentityM(program.mvpMatrix, 0);
                        GLES20.glUniformMatrix4fv(program.mvpMatrixHandle, 1, false, program.mvpMatrix, 0);
                        GLES20.glUniformMatrix4fv(program.texMatrixHandle, 1, false, program.texMatrix, 0);
                        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                        GLES20.glDisableVertexAttribArray(program.positionHandle);
                        GLES20.glDisableVertexAttribArray(program.texCoordHandle);
                        GLES20.glUseProgram(0);
                        ((FrameListener) renderer.frameListener).encodeThread.drainEncoderOutput();
                        renderer.frameCount++;
                        long previousTime = renderer.presentationTimeNanos;
                        // Timestamps advance by a fixed step rather than by the clock. At 60 fps
                        // each frame adds 1000000000 / 60 ns, about 16.67 ms, so the stream stays
                        // evenly spaced even when draws run late.
                        long presentationTime = renderer.presentationTimeNanos = 1000000000L / renderer.frameRate + previousTime;
                        EGLExt.eglPresentationTimeANDROID(renderer.eglDisplay, renderer.eglSurface, presentationTime);
                        renderer.checkEglError("eglPresentationTimeANDROID");
                        try {
                            EGL14.eglSwapBuffers(renderer.eglDisplay, renderer.eglSurface);
                        } catch (RuntimeException e) {
                            // a failed swap is ignored and rendering continues
                        }
                        renderer.checkEglError("eglSwapBuffers");
                        // Uses the time taken before drawing, so the time spent drawing counts
                        // toward the next interval.
                        renderer.lastFrameNanos = renderer.nowNanos;
                    }
                }

                // Teardown order is renderer, then virtual display, then the renderer's EGL
                // objects, then codec, then input surface. The display stops producing frames
                // before the surfaces it feeds are released.
                EglRenderer currentRenderer = DisplaySourceService.this.eglRenderer;
                if (currentRenderer != null) {
                    currentRenderer.running = false;
                    DisplaySourceService.this.eglRenderer = null;
                }
        		if (this.virtualDisplay != null) {
                    this.virtualDisplay.release();
                    this.virtualDisplay = null;
                }
                renderer.release();
        		  
                if (this.codec != null) {
                    this.codec.stop();
                    this.codec.release();
                    this.codec = null;
                }
                
                if (this.inputSurface != null) {
                	 this.inputSurface.release();
                     this.inputSurface = null;
                }
            }
                        
            // Stops audio through the shared flag without joining. Dropping the reference lets a
            // later encoder thread start a new audio thread. A thread already replaced by a newer
            // encoder thread leaves audio to that one.
            VideoEncodeThread current = DisplaySourceService.this.encoderThread;
            if (DisplaySourceService.this.audioThread != null && (current == null || current == this)) {
                try {
                    DisplaySourceService.audioStopFlag.set(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DisplaySourceService.this.audioThread = null;
            }
        }
        
        /**
         * Only stores the size. The codec, surface and virtual display stay null until run()
         * creates them, and context and densityDpi are not kept.
         */
        public VideoEncodeThread(Context context, int width, int height, int densityDpi) {
            this.bufferInfo = new MediaCodec.BufferInfo();
            this.width = width;
            this.height = height;
            this.codec = null;
            this.inputSurface = null;
            this.virtualDisplay = null;
            
        }
    }
    
    /**
     * Sends an empty message of type 10 about once a second, after each sleep, until heartBeatStop
     * is set by stop().
     */
    public class HeartBeatRunnable implements Runnable {
        @Override
        public void run() {
            while(!DisplaySourceService.this.heartBeatStop) {
                Log.d(DisplaySourceService.this.tag, "HeartBeatThread");
                DisplaySourceService.sleepQuietly(DisplaySourceService.this, 1000L);
                synchronized(DisplaySourceService.this.lock) {
                    UsbBridge.send(1, 10, (ByteBuffer)null);
                }
            }

        }
    }
    
    /**
     * Captures 44.1 kHz PCM from playback or the microphone, depending on micMode and the API
     * level, and sends each successful read as message type 4 until audioStopFlag is set.
     */
    public class AudioCaptureThread extends Thread {
        @Override
        public void run() {
        	// Stats restart with each audio thread, in the same way as the video stats do for each
        	// encoder session.
        	DisplaySourceService.this.audioFrameCount = 0;
            DisplaySourceService.this.audioStats.reset();
            DisplaySourceService.this.audioStatsPrev.reset();
            DisplaySourceService.this.audioStatsLast.reset();
        	AudioRecord record;
        	
            byte[] buffer;
            int length;
            // Playback capture is used on API 29 and up when micMode is 0. It needs the
            // MediaProjection passed to the configuration builder.
            if (Build.VERSION.SDK_INT >= 29 && DisplaySourceService.micMode == 0) {
                AudioPlaybackCaptureConfiguration config = (new AudioPlaybackCaptureConfiguration.Builder(DisplaySourceService.this.mediaProjection)).addMatchingUsage(0).addMatchingUsage(1).addMatchingUsage(14).build();
                AudioFormat audioFormat = (new AudioFormat.Builder()).setEncoding(2).setSampleRate(44100).setChannelMask(12).build();
                // The record's internal buffer is twice the minimum size, and each read asks for
                // exactly the minimum size, so the recorder has room to fill while a buffer is
                // being sent.
                int sourceBufferSize = AudioRecord.getMinBufferSize(44100, 12, 2);
                record = (new AudioRecord.Builder()).setAudioFormat(audioFormat).setBufferSizeInBytes(sourceBufferSize * 2).setAudioPlaybackCaptureConfig(config).build();

                try {
                    buffer = new byte[sourceBufferSize];
                    record.startRecording();

                    try {
                        while(true) {
                            do {
                                // The stop flag is checked before every read. Returning from here
                                // runs both finally blocks, which stop and then release the
                                // recorder.
                                if (DisplaySourceService.audioStopFlag.get()) {
                                    return;
                                }
                                int size;
                                length = size = record.read(buffer, 0, buffer.length);
                                // Reads that return zero or an error code are skipped and the loop
                                // reads again. A positive read is also dropped if stop was
                                // requested while the read was blocking.
                                if (size > 0 && !DisplaySourceService.audioStopFlag.get()) {
                                    switch(length) {
                                        case -3:
                                        case -2:
                                        default:
                                            if (length != sourceBufferSize) {
                                                Log.d(DisplaySourceService.this.tag, "length != BufferSize calling onRecordFailed");
                                            }
                                            // Wraps the whole array, so byte counts and sends
                                            // cover buffer.length bytes for each read.
                                            ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
                                            if (DisplaySourceService.this.audioFrameCount == 0) {
                                                DisplaySourceService.this.audioStats.startMillis = System.currentTimeMillis();
                                            }

                                            ++DisplaySourceService.this.audioFrameCount;
                                            // Uses the same one-second window rollover as the
                                            // video path, reported as message 2.
                                            if (System.currentTimeMillis() >= DisplaySourceService.this.audioStats.startMillis + 1000L) {
                                                StreamStats percentAudioStatus = new StreamStats();
                                                percentAudioStatus.add(DisplaySourceService.this.audioStatsPrev);
                                                percentAudioStatus.add(DisplaySourceService.this.audioStats);
                                                StatsSnapshot snapshot = percentAudioStatus.snapshot();
                                            	Message msg = handler.obtainMessage();
                                            	msg.what = 2;
                                            	msg.obj = snapshot.frameRate+ "X" + snapshot.bitrate/1024.0F;
                                            	msg.sendToTarget();
                                            	
                                            	UsbBridge.logger.log("audio bitrate = " + snapshot.bitrate/1024.0F + "  audio framerate =  "+ snapshot.frameRate);                    	
                                                DisplaySourceService.this.audioStatsLast.add(DisplaySourceService.this.audioStats);
                                                DisplaySourceService.this.audioStatsPrev.set(DisplaySourceService.this.audioStats);
                                                DisplaySourceService.this.audioStats.reset();
                                                DisplaySourceService.this.audioStats.startMillis = System.currentTimeMillis();                                               
                                            }

                                            DisplaySourceService.this.audioStats.bytes += (long)(byteBuffer.limit() - byteBuffer.position());
                                            ++DisplaySourceService.this.audioStats.frameCount;
                                            ++DisplaySourceService.this.audioStats.sampleCount;
                                            synchronized(DisplaySourceService.this.lock) {
                                                // Sent under the shared lock so audio does not
                                                // interleave with video or control messages.
                                                UsbBridge.send(1, 4, byteBuffer);
                                            }
                                            break;
                                    }
                                }
                            } while(length == -2);
                        }
                    } finally {
                        // stop runs before release, and release runs even if stop throws.
                        if (record != null) {
                            record.stop();
                        }
                    }
                } finally {
                    if (record != null) {
                        record.release();
                    }
                }
            } else if(micMode == 0) // playback capture unavailable: stereo recording
            {
            	int chann =  AudioFormat.CHANNEL_IN_STEREO;
            	int src = MediaRecorder.AudioSource.VOICE_RECOGNITION;
            	// The buffer is sized for stereo 16-bit PCM at 44.1 kHz, and the record's buffer
            	// is twice that size, as in the playback path.
            	int sourceBufferSize = AudioRecord.getMinBufferSize(44100, chann, AudioFormat.ENCODING_PCM_16BIT);
            	record = new AudioRecord(src, 44100, chann,
            			AudioFormat.ENCODING_PCM_16BIT, sourceBufferSize * 2);

                try {
                    buffer = new byte[sourceBufferSize];
                    record.startRecording();

                    try {
                        while(true) {
                            do {
                                if (DisplaySourceService.audioStopFlag.get()) {
                                    return;
                                }
                                int size;
                                length = size = record.read(buffer, 0, buffer.length);
                                if (size > 0 && !DisplaySourceService.audioStopFlag.get()) {
                                    switch(length) {
                                        case -3:
                                        case -2:
                                        default:
                                            if (length != sourceBufferSize) {
                                                Log.d(DisplaySourceService.this.tag, "length != BufferSize calling onRecordFailed");
                                            }
                                            ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
                                            if (DisplaySourceService.this.audioFrameCount == 0) {
                                                DisplaySourceService.this.audioStats.startMillis = System.currentTimeMillis();
                                            }

                                            ++DisplaySourceService.this.audioFrameCount;
                                            if (System.currentTimeMillis() >= DisplaySourceService.this.audioStats.startMillis + 1000L) {
                                                StreamStats percentAudioStatus = new StreamStats();
                                                percentAudioStatus.add(DisplaySourceService.this.audioStatsPrev);
                                                percentAudioStatus.add(DisplaySourceService.this.audioStats);
                                                StatsSnapshot snapshot = percentAudioStatus.snapshot();
                                            	Message msg = handler.obtainMessage();
                                            	msg.what = 2;
                                            	msg.obj = snapshot.frameRate+ "X" + snapshot.bitrate/1024.0F;
                                            	msg.sendToTarget();
                                            	
                                            	UsbBridge.logger.log("audio bitrate = " + snapshot.bitrate/1024.0F + "  audio framerate =  "+ snapshot.frameRate);                    	
                                                DisplaySourceService.this.audioStatsLast.add(DisplaySourceService.this.audioStats);
                                                DisplaySourceService.this.audioStatsPrev.set(DisplaySourceService.this.audioStats);
                                                DisplaySourceService.this.audioStats.reset();
                                                DisplaySourceService.this.audioStats.startMillis = System.currentTimeMillis();                                               
                                            }

                                            DisplaySourceService.this.audioStats.bytes += (long)(byteBuffer.limit() - byteBuffer.position());
                                            ++DisplaySourceService.this.audioStats.frameCount;
                                            ++DisplaySourceService.this.audioStats.sampleCount;
                                            synchronized(DisplaySourceService.this.lock) {
                                                UsbBridge.send(1, 4, byteBuffer);
                                            }
                                            break;
                                    }
                                }
                            } while(length == -2);
                        }
                    } finally {
                        if (record != null) {
                            record.stop();
                        }
                    }
                } finally {
                    if (record != null) {
                        record.release();
                    }
                }
            }
            else if(micMode == 1 || micMode == 2)// microphone modes: 1 mono, 2 stereo
            {
            	int chann =  AudioFormat.CHANNEL_IN_STEREO;
            	int src = MediaRecorder.AudioSource.VOICE_RECOGNITION;
            	// Only mode 1 switches to mono; mode 2 keeps stereo. The minimum buffer size below
            	// depends on the channel choice.
            	if(micMode == 1) chann = AudioFormat.CHANNEL_IN_MONO;
            
            	int sourceBufferSize = AudioRecord.getMinBufferSize(44100, chann, AudioFormat.ENCODING_PCM_16BIT);
            	record = new AudioRecord(src, 44100, chann,
            			AudioFormat.ENCODING_PCM_16BIT, sourceBufferSize * 2);

                try {
                    buffer = new byte[sourceBufferSize];
                    record.startRecording();

                    try {
                        while(true) {
                            do {
                                if (DisplaySourceService.audioStopFlag.get()) {
                                    return;
                                }
                                int size;
                                length = size = record.read(buffer, 0, buffer.length);
                                if (size > 0 && !DisplaySourceService.audioStopFlag.get()) {
                                    switch(length) {
                                        case -3:
                                        case -2:
                                        default:
                                            if (length != sourceBufferSize) {
                                                Log.d(DisplaySourceService.this.tag, "length != BufferSize calling onRecordFailed");
                                            }
                                            ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
                                            if (DisplaySourceService.this.audioFrameCount == 0) {
                                                DisplaySourceService.this.audioStats.startMillis = System.currentTimeMillis();
                                            }

                                            ++DisplaySourceService.this.audioFrameCount;
                                            if (System.currentTimeMillis() >= DisplaySourceService.this.audioStats.startMillis + 1000L) {
                                                StreamStats percentAudioStatus = new StreamStats();
                                                percentAudioStatus.add(DisplaySourceService.this.audioStatsPrev);
                                                percentAudioStatus.add(DisplaySourceService.this.audioStats);
                                                StatsSnapshot snapshot = percentAudioStatus.snapshot();
                                            	Message msg = handler.obtainMessage();
                                            	msg.what = 2;
                                            	msg.obj = snapshot.frameRate+ "X" + snapshot.bitrate/1024.0F;
                                            	msg.sendToTarget();
                                            	
                                            	UsbBridge.logger.log("audio bitrate = " + snapshot.bitrate/1024.0F + "  audio framerate =  "+ snapshot.frameRate);                    	
                                                DisplaySourceService.this.audioStatsLast.add(DisplaySourceService.this.audioStats);
                                                DisplaySourceService.this.audioStatsPrev.set(DisplaySourceService.this.audioStats);
                                                DisplaySourceService.this.audioStats.reset();
                                                DisplaySourceService.this.audioStats.startMillis = System.currentTimeMillis();                                               
                                            }

                                            DisplaySourceService.this.audioStats.bytes += (long)(byteBuffer.limit() - byteBuffer.position());
                                            ++DisplaySourceService.this.audioStats.frameCount;
                                            ++DisplaySourceService.this.audioStats.sampleCount;
                                            synchronized(DisplaySourceService.this.lock) {
                                                UsbBridge.send(1, 4, byteBuffer);
                                            }
                                            break;
                                    }
                                }
                            } while(length == -2);
                        }
                    } finally {
                        if (record != null) {
                            record.stop();
                        }
                    }
                } finally {
                    if (record != null) {
                        record.release();
                    }
                }
            }           
        }
    }
    
    /**
     * Watches for sink silence. Each second without a reply adds a miss: at 3 misses it sets
     * UsbBridge.sinkState to 1, and past 4 it stops itself and broadcasts a disconnect status.
     */
    public class SinkHeartBeatRunnable implements Runnable {
        @Override
        public void run() {
            DisplaySourceService.this.heartBeatMisses = 0;

            try {
                // Allows an extra second at start-up before misses are counted.
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            while(true) {
                while(!DisplaySourceService.this.sinkHeartBeatStop) {
                    Log.d(DisplaySourceService.this.tag, "SinkHeartBeatThread");
                    DisplaySourceService.sleepQuietly(DisplaySourceService.this,1000L);
                    ++DisplaySourceService.this.heartBeatMisses;
                    // After about 3 s of silence the sink state is set to 1. Since this happens
                    // before the disconnect check can pass, a disconnect normally broadcasts
                    // status 5 unless sinkState changes in between.
                    if (DisplaySourceService.this.heartBeatMisses == 3) {
                        UsbBridge.sinkState = 1;
                    }
                    // At the fifth miss, about 5 to 6 s after the last sink message, counting
                    // stops for good. A later sink reply resets the counter but cannot restart
                    // this thread or start an encoder.
                    if (DisplaySourceService.this.heartBeatMisses > 4) {
                        Log.d(DisplaySourceService.this.tag, "Disconnect by Sink");
                        DisplaySourceService.this.sinkHeartBeatStop = true;
                        if(UsbBridge.sinkState == 1)
                        {
                        	MediaControlBrocastFactory.sendServiceStatusBorocast(context, 5);
                        }else
                        {
                        	MediaControlBrocastFactory.sendServiceStatusBorocast(context, 3);
                        }

                    }
                }

                return;
            }
        }
    }
    
    /**
     * Repeats the parameter message every 200 ms, every second pass of a 100 ms sleep, until the
     * first sink-available or sink-not-available message sets watchDogStop.
     */
    public class WatchDogRunnable implements Runnable {
        @Override
        public void run() {
            int watchDogSleepCount = 0;

            while(!DisplaySourceService.this.watchDogStop) {
                Log.d(DisplaySourceService.this.tag, "WatchDogThread");
                DisplaySourceService.sleepQuietly(DisplaySourceService.this, (long)100);
                ++watchDogSleepCount;
                // The counter is reset after each send, so it only alternates between 1 and 2 and
                // can never overflow.
                if (watchDogSleepCount % 2 == 0) {
                    synchronized(DisplaySourceService.this.lock) {
                        ((Buffer) DisplaySourceService.this.controlBuffer).clear();
                        DisplaySourceService.this.controlBuffer.putInt(DisplaySourceService.presetFrameRate);
                        DisplaySourceService.this.controlBuffer.putInt(DisplaySourceService.presetBitrate);
                        DisplaySourceService.this.controlBuffer.putInt(DisplaySourceService.presetMicMode);
                        ((Buffer) DisplaySourceService.this.controlBuffer).flip();
                        UsbBridge.send(1, 1, DisplaySourceService.this.controlBuffer);
                    }

                    watchDogSleepCount = 0;
                }
            }

        }
    }
    
    /**
     * Receives per-second figures from StatisticsHandler on the handler's thread: a rate and a
     * bitrate already divided by 1024.
     */
    public static  interface StatisticsListener {
    	public void onVideoStatis(float framerate, float bitrate) ; 
        public void onAudioStatis(float framerate, float bitrate) ;
    }
    
    /**
     * Returns its argument unchanged.
     */
    public static int passThrough(int v) {
        return v;
    }

    /**
     * Interruptions are printed and swallowed, so a thread cannot be stopped by interrupting it
     * and must be stopped through its flag.
     */
    public static void sleepQuietly(DisplaySourceService syncLock, long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }
    
    /**
     * Sets the sink heartbeat stop flag and returns the value that was set. The
     * SinkHeartBeatRunnable loop ends on its next pass if the value is true.
     */
    public static boolean setSinkHeartBeatStopped(DisplaySourceService syncLock, boolean v) {
        syncLock.sinkHeartBeatStop = v;
        return v;
    }
    
    /**
     * Reports the end of the projection to the app. It does not stop the encoder or audio threads
     * itself.
     */
    public class ProjectionCallback extends MediaProjection.Callback {
        public ProjectionCallback(RotationWatcher watcher) {
           
        }

        @Override
        public void onStop() {
        	UsbBridge.logger.log("MediaProjectionCallback onStop");
        	// Broadcasts status 7 when the system or stop() ends the projection, so the app can
        	// react to losing screen capture.
        	MediaControlBrocastFactory.sendServiceStatusBorocast(context, 7);
        }
    }
}
