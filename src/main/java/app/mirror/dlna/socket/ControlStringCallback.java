/*
 * Interprets text commands on the control websocket and applies them to the shared PlayerDecoder.
 * "bye" stops the mirror server, and the sethw and rotation commands update frame geometry and
 * refresh the UI through setUiHw. The audio-sync command sets a flag, and "live" resets the
 * watchdog status. Malformed numbers are caught once around the whole dispatch, so a bad field
 * only logs a warning.
 */
package app.mirror.dlna.socket;

import android.util.Log;

import com.koushikdutta.async.http.WebSocket;
import com.pelvalix.mirror.dlna.FMirror.PlayerDecoder;

import app.mirror.util.DebugLog;

public class ControlStringCallback implements WebSocket.StringCallback {
    public final PlayerDecoder decoder;

    public ControlStringCallback(PlayerDecoder decoder) {
        this.decoder = decoder;
    }

    @Override
    public void onStringAvailable(String s) {
        try {
            if (s.equals("bye")) {
                //退出消息结束
                Log.d(decoder.TAG, "Recv control bye msg");
                decoder.MirServerStop();
            } else if (s.startsWith("sethw:")) {
                //sethw:720x1345
                Log.d(decoder.TAG, "Recv control sethw msg:" + s);
                String[] strs = s.split(":");
                // split drops trailing empty strings, so "sethw:" yields one part and is ignored,
                // while "sethw:720" fails the next check.
                if (strs.length < 2)
                    return;
                String[] strs2 = strs[1].split("x");
                if (strs2.length < 2)
                    return;
                int width = Integer.parseInt(strs2[0]);
                int height = Integer.parseInt(strs2[1]);
                // Both sizes are parsed before either is stored, so "sethw:720xabc" leaves the old
                // frame size intact.
                decoder.mFrameWidth = width;
                decoder.mFrameHeigh = height;
                decoder.setUiHw();
            } else if (s.startsWith("rotationsethw:")) {
                Log.d(decoder.TAG, "Recv control rotationsethw msg:" + s);
                String[] strs = s.split(":");
                if (strs.length < 2)
                    return;
                String[] strs2 = strs[1].split("x");
            } else if (s.startsWith("enableAudioSync:")) {
                String[] strs = s.split(":");
                if (strs.length < 2)
                    return;
                String enableAudioSyncStr = strs[1];
                //开启音视频同步
                Log.d(decoder.TAG, "Recv control enableAudioSync msg:" + enableAudioSyncStr);
                // Any nonzero integer enables sync: "enableAudioSync:2" sets true,
                // "enableAudioSync:0" sets false, and a non-number is caught below.
                if (Integer.parseInt(enableAudioSyncStr) != 0) {
                    Log.d(decoder.TAG, "set enableAudioSync true");
                    decoder.enableAudioSync = true;
                } else {
                    Log.d(decoder.TAG, "set enableAudioSync false");
                    decoder.enableAudioSync = false;
                }
            } else if (s.startsWith("rotation:")) {
                String[] strs = s.split(":");
                if (strs.length < 2)
                    return;
                String rotationstr = strs[1];
                DebugLog.logWithText("Recv control rotationsethw msg", rotationstr, decoder.TAG);
                // This rotation command carries a single integer and refreshes the UI at once,
                // unlike the video channel's four-field form.
                decoder.mRotate = Integer.parseInt(rotationstr);
                decoder.setUiHw();
            } else if (s.equals("live")) {
                decoder.mWatchDogStatus = 0;
            }
        } catch (NumberFormatException e) {
            Log.w(decoder.TAG, "Invalid control msg:" + s);
        }
    }
}
