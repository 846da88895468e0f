/*
 * Handles each text message on the client's control websocket by prefix and updates the service to
 * match. ServerVersion settles the audio format and video codec and answers with the audio
 * settings and START. SENDTDATA then starts the recording, encoder and socket threads. Other
 * prefixes resize the video, cap the frame rate, check audio latency, stop on "bye" or record
 * watchdog timestamps. The prefixes are tested in order and the first match wins.
 */
package app.mirror.client2;

import android.os.Build;
import android.util.Log;

import com.koushikdutta.async.http.WebSocket;

import app.mirror.util.DebugLog;

public class ControlMessageHandler implements WebSocket.StringCallback {

    public final ControlConnectCallback parent;

    public ControlMessageHandler(ControlConnectCallback parent) {
        this.parent = parent;

    }

    @Override
    public void onStringAvailable(String msg) {
        // Any message at all counts as a sign of life and resets the watchdog counter.
        parent.service.mWatchDog = 0;
        Log.e(parent.service.TAG, "onStringAvailable: --- "+msg);
        // Each worker thread starts only while its field is still null, so a repeated SENDTDATA
        // does not start a second copy.
        if (msg.equals("SENDTDATA")) {
            if(parent.service.encoderThread==null){
                Log.d(parent.service.TAG, "start Encode....");
                parent.service.mStopFlag = false;
                // Below SDK 29 no recording thread is started. From 29 on, a server above 3.0
                // without forceRaw gets one only when the audio mime is AAC, after the audio
                // decoder is created; otherwise the raw recording thread starts.
                if(Build.VERSION.SDK_INT>=29){
                    if (parent.service.serverVersion > 3.0F && !parent.service.forceRaw){
                        if (parent.service.mime_type_audio.equals("audio/mp4a-latm")) {
                            parent.service.createAudioDecoder();
                            new Thread(parent.service.new RecordRunnable(parent.service.BUFFER_SIZE_IN_BYTES)).start();
                        }
                    }else{
                        new Thread(parent.service.new RecordRunnable(parent.service.BUFFER_SIZE_IN_BYTES)).start();
                    }
                }
                parent.service.encoderThread = new Thread(parent.service.new EncoderWorker(), "Encoder Thread");
                parent.service.encoderThread.start();
                // The ONPLAY broadcast goes out on its own thread so that this callback is not
                // held up.
                new Thread(new OnPlayNotifier(this)).start();
            }else{
                Log.d(parent.service.TAG, "not null....");
            }

            if(parent.service.videoSocketThread == null){
                Log.d(parent.service.TAG, "start videoSocketThread....");
                parent.service.videoSocketThread = new Thread(parent.service.new VideoSocketWorker(),"video socket Thread");
                parent.service.videoSocketThread.start();
            }else {
                Log.d(parent.service.TAG, "videoSocketThread not null....");
            }

            if(parent.service.audioSocketThread == null){
                Log.d(parent.service.TAG, "start audioSocketThread....");
                parent.service.audioSocketThread = new Thread(parent.service.new AudioSocketWorker(),"audio socket Thread");
                parent.service.audioSocketThread.start();
            }else {
                Log.d(parent.service.TAG, "audioSocketThread not null....");
            }
        } else if (msg.startsWith("ServerVersion:")) {
            // format: ServerVersion:<version>:<codec support>
            Log.d(parent.service.TAG, "ServerVersion:" + msg);
            // Example: "ServerVersion:3.5:2" splits into three parts, giving version 3.5 and codec
            // support 2; since 3.5 is above 3.0 and forceRaw is off, AAC is chosen.
            String[] versionParts = msg.split(":");
            if (versionParts.length < 3) return;
            String serverVersion = versionParts[1];
            if(serverVersion.equals("3")) DebugLog.logText("ServerVersion fitted with ", serverVersion, parent.service.TAG) ;
            String codecSupport = versionParts[2];
            try{
                // A codec field that does not parse leaves the previous mCodecSupport in place and
                // processing continues.
                parent.service.mCodecSupport = Integer.parseInt(codecSupport);
            }catch (Exception e){
                e.printStackTrace();
            }
            Log.d(parent.service.TAG,DebugLog.builder("mCodecSupport is ").append(parent.service.mCodecSupport).toString());

            try{
                // A version that does not parse returns here, so no audio settings and no START
                // are sent.
                parent.service.serverVersion = Float.parseFloat(serverVersion);
            }catch (NumberFormatException e){
                e.printStackTrace();
                return;
            }
            Log.d(parent.service.TAG, DebugLog.builder("serverVersion is ").append(parent.service.serverVersion).toString());
            if (parent.service.serverVersion > 3.0F && !parent.service.forceRaw){//enable AAC
                parent.service.mime_type_audio = "audio/mp4a-latm";
            }else{
                parent.service.mime_type_audio = "audio/raw";
            }
            // The four audio settings are sent before START, in this order.
            parent.service.mWebControlSocket.send(DebugLog.builder("AUDIOENCODER:").append(parent.service.mime_type_audio).toString());
            parent.service.mWebControlSocket.send(DebugLog.builder("AUDIOPROFILE:").append(parent.service.aac_profile).toString());
            parent.service.mWebControlSocket.send(DebugLog.builder("SAMPLERATE:").append(parent.service.audio_sample_rate).toString());
            parent.service.mWebControlSocket.send(DebugLog.builder("AUDIOCHANNEL:").append(parent.service.audio_channel_count).toString());

            if (parent.service.EncoderCodecSupportH265){
                // With H.265 available, HEVC is chosen only when the server's codec support
                // exceeds the AVC flag; otherwise mEncoderCodecType keeps whatever value it
                // already had.
                if(parent.service.mCodecSupport>parent.service.CODEC_AVC_FLAG)parent.service.mEncoderCodecType = parent.service.CODEC_HEVC_FLAG;
            }else{
                parent.service.mEncoderCodecType = parent.service.CODEC_AVC_FLAG;
            }
            parent.service.mWebControlSocket.send(DebugLog.builder("START:").append(parent.service.getLocalIp()).append(":").append(parent.service.mEncoderCodecType).toString());
            // mRunStatus is set only after START has been sent.
            parent.service.mRunStatus = true;
        } else if(msg.startsWith("DecoderStatus:")){
            parent.service.mRotation = true;
            Log.d(parent.service.TAG,DebugLog.builder("sethw:").append(String.valueOf(parent.service.mWidth)).append("x").append(String.valueOf(parent.service.mHeight)).toString());
            Log.d(parent.service.TAG, "mRotation set true");
            // The encoder size is recalculated first, and the size sent back is the resulting
            // mWidth x mHeight.
            parent.service.setEncoderWH();
            parent.service.sendMsg(DebugLog.builder("sethw:").append(String.valueOf(parent.service.mWidth)).append("x").append(String.valueOf(parent.service.mHeight)).toString());
        } else if (msg.startsWith("HighResolution")) {
            // HighResolution maps to size mode 1 and LowResolution to mode 3.
            parent.service.setSize(1);
        } else if (msg.startsWith("LowResolution")) {
            parent.service.setSize(3);
        } else if (msg.startsWith("sethw")) {
            // Example: "sethw:1280x720" gives w 1280 and h 720; a missing part, a non-number, or a
            // zero or negative side drops the message.
            String[] parts = msg.split(":");
            if (parts.length < 2) return;
            String str1 = parts[1];
            String[] str2 = str1.split("x");
            if (str2.length < 2) return;
            int w;
            int h;
            try {
                w = Integer.parseInt(str2[0]);
                h = Integer.parseInt(str2[1]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return;
            }
            if (w <= 0 || h <= 0) return;
            DebugLog.logText("sethw ",msg,parent.service.TAG);
            parent.service.setSize(w, h);
        } else if (msg.startsWith("ResolutionMode")) {
            String[] parts = msg.split(":");
            if (parts.length < 2) return;
            String str1 = parts[1];
            int mode;
            try {
                mode = Integer.parseInt(str1);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return;
            }
            // The mode is passed on without a range check.
            parent.service.setSize(mode);
        } else if (msg.startsWith("MaxFps")) {
            DebugLog.logText("MaxFps set :",msg ,parent.service.TAG);
            // The rate is honoured only when isConstWifi is set; below 60 it is used with EGL
            // enabled, and 60 or more is capped to 60 with EGL disabled. Example: "MaxFps:30"
            // gives 30 with EGL, "MaxFps:120" gives 60 without.
            if(parent.service.isConstWifi){
                String[] parts = msg.split(":");
                if (parts.length < 2) return;
                String str1 = parts[1];
                int fps;
                try {
                    fps = Integer.parseInt(str1);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return;
                }
                if(fps < 60){
                    parent.service.video_fps = fps;
                    parent.service.enableEgl = true;
                }else{
                    parent.service.video_fps = 60;
                    parent.service.enableEgl = false;
                }
            }
            // Reached even when isConstWifi is false, but not after a parse failure;
            // AudioDataCallback checks this flag to stop waiting for an encoder buffer.
            parent.service.ExitCurrentDecoder = true;
       }else if (msg.startsWith("audiots")) {
            String[] parts = msg.split(":");
            if (parts.length < 2) return;
            String str1 = parts[1];
            long sec;
            try {
                sec = Long.parseLong(str1);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return;
            }
            // The parsed value goes to checkAudiolatency unchanged.
            parent.service.checkAudiolatency(sec);

        } else if (msg.startsWith("bye")) {
            Log.d(parent.service.TAG, DebugLog.builder("on bye close :").append(parent.service.mStopFlag).toString());
            // STOP is broadcast first; the client itself is stopped only if mStopFlag is already
            // set, while recording and encoding are always stopped.
            parent.service.onSendBdMsg("STOP");
            if (parent.service.mStopFlag) {
                parent.service.enableClose =true;
                Log.d(parent.service.TAG, DebugLog.builder("on server bye enableClose ").append(parent.service.enableClose).toString());
                parent.service.stopClient();
            }
            parent.service.stopRecording();
            parent.service.stopEncode();
        } else if (msg.startsWith("dog")) {
            // watchdog message: "dog" followed by the consumed timestamp
            String co =  msg.substring(3);
            try {
                // Example: "dog12345" stores 12345; a suffix that does not parse is dropped and
                // the flag is left unchanged.
                parent.service.comsumed_ts = Long.parseLong(co);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return;
            }
            // The arrival time is kept together with the new value, and the flag marks that a
            // fresh timestamp is waiting.
            parent.service.fetch_ticket = System.currentTimeMillis();
            parent.service.fetch_new_comsumed_pts = true;
        }
    }
}
