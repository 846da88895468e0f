/*
 * Handles text commands from the control WebSocket on the server side. The checks are in sequence,
 * not exclusive: a CheckVersion reply is sent, then the listener hears about every message, then
 * START or bye is acted on. START stores the remote host and codec and joins a two-step pairing
 * with the data socket through the helper's isFriendReady flag.
 */
package app.mirror.dlna.socket;

import android.util.Log;

import com.koushikdutta.async.http.WebSocket;
import com.pelvalix.mirror.dlna.FMirror.FMirrorControlHelper;
import app.common.debug.log.DebugLog;

public class ControlMessageCallback implements WebSocket.StringCallback {

    public final ControlWebSocketCallback controlCallback;
    public final WebSocket socket;

    public ControlMessageCallback(ControlWebSocketCallback controlWebSocketCallback, WebSocket webSocket) {
        this.controlCallback = controlWebSocketCallback;
        this.socket = webSocket;
    }

    @Override
    public void onStringAvailable(String str) {
        Log.d(controlCallback.helper.TAG, "now Recv control String msg:" + str);
        // CheckVersion:x is answered with ServerVersion:x:1, echoing the client's field; a message
        // without a colon is only logged as malformed.
        if (str.startsWith("CheckVersion")) {
            String[] versionParts = str.split(":");
            if (versionParts.length > 1) {
                String str2 = versionParts[1];
                DebugLog.logConcat("ClientVersion:", str2, controlCallback.helper.TAG);
                socket.send("ServerVersion:" + str2 + ":" + "1");
            } else {
                Log.w(controlCallback.helper.TAG, "Malformed CheckVersion msg: " + str);
            }
        }
        // Runs for every message, including CheckVersion and START: a message starting with
        // AUDIO:true gives code 10003, and anything else gives 10004.
        if (controlCallback.helper.listener != null) {
            if (str.startsWith("AUDIO:true")) {
                controlCallback.helper.listener.onError(10003, str);
            } else {
                controlCallback.helper.listener.onError(10004, str);
            }
        }
        if (str.startsWith("START")) {
            Log.e(controlCallback.helper.TAG, "onStringAvailable: ");
            // The expected form is START:host:codec. For example, START:h:2 splits into [START, h,
            // 2] and gives codecType 2; fewer than three fields or a non-numeric codec returns
            // before any state changes.
            String[] startParts = str.split(":");
            if (startParts.length < 3) {
                Log.w(controlCallback.helper.TAG, "Malformed START msg: " + str);
                return;
            }
            int codecType;
            try {
                codecType = Integer.parseInt(startParts[2].trim());
            } catch (NumberFormatException e) {
                Log.w(controlCallback.helper.TAG, "Malformed START msg: " + str);
                return;
            }
            controlCallback.helper.mRemoteIp = startParts[1];
            // The codec type is a static field, so every helper instance shares it.
            FMirrorControlHelper.mEcoderCodecType = codecType;
            String str3 = controlCallback.helper.TAG;
            DebugLog.logAppendedInt(DebugLog.builder("mEcoderCodecType:"), FMirrorControlHelper.mEcoderCodecType, str3);
            // Whichever of this START or the data socket's connection comes second finds the flag
            // set, sends the start message and clears the flag; the first one only sets it.
            if (controlCallback.helper.isFriendReady) {
                controlCallback.helper.onSendBdMsg(str);
                controlCallback.helper.isFriendReady = false;
                return;
            }
            controlCallback.helper.isFriendReady = true;
        } else if (str.equals("bye")) {
            Log.d(controlCallback.helper.TAG, "Recv control bye msg, close socket");
            if (controlCallback.helper.listener != null) {
                controlCallback.helper.listener.onExit();
            }
            socket.close();
        }
    }
}
