/*
 * Handles text commands on the video websocket, updating the shared PlayerDecoder's frame size,
 * rotation, watchdog status and TV rotation. Only the sethw and TVRotation commands refresh the UI
 * through setUiHw; rotationsethw and rotation only store values. A bad number in any branch ends
 * in the outer catch, which logs a warning.
 */
package app.mirror.dlna.socket;

import android.text.TextUtils;
import android.util.Log;

import com.koushikdutta.async.http.WebSocket;
import com.pelvalix.mirror.dlna.FMirror.PlayerDecoder;

import app.mirror.util.DebugLog;

public class VideoStringCallback implements WebSocket.StringCallback {
    public final PlayerDecoder decoder;

    public VideoStringCallback(PlayerDecoder decoder) {
        this.decoder = decoder;
    }

    @Override
    public void onStringAvailable(String s) {
        Log.d(decoder.TAG, "Recv Video String msg:" + s);
        try {
            //sethw:720x1345
            if (s.startsWith("sethw:")) {
                Log.d(decoder.TAG, "recv msg sethw:" + s);
                String[] strs = s.split(":");
                // "sethw:" alone splits into one part, since split drops trailing empty strings,
                // and is ignored.
                if (strs.length < 2)
                    return;
                String[] strs2 = strs[1].split("x");
                if (strs2.length < 2)
                    return;
                int width = Integer.parseInt(strs2[0]);
                int height = Integer.parseInt(strs2[1]);
                decoder.mFrameWidth = width;
                decoder.mFrameHeigh = height;
                decoder.setUiHw();
            } else if (s.startsWith("rotationsethw:")) {
                Log.d(decoder.TAG, "recv rotationsethw:" + s);
                String[] strs = s.split(":");
                if (strs.length < 2)
                    return;
                String[] strs2 = strs[1].split("x");
                if (strs2.length < 2)
                    return;
                // Same parse as sethw, with both sizes read before either is stored, but no UI
                // refresh follows.
                int width = Integer.parseInt(strs2[0]);
                int height = Integer.parseInt(strs2[1]);
                decoder.mFrameWidth = width;
                decoder.mFrameHeigh = height;
            } else if (s.startsWith("rotation:")) {
                DebugLog.logWithText("recv rotation:", s, decoder.TAG);
                String[] strs = s.split(":");
                if (strs.length < 2)
                    return;
                String[] str2 = strs[1].split(",");
                // The payload needs four comma-separated values: two sizes, the rotation and a
                // long kept in mRotateUs. All four are parsed before any field is written.
                if (str2.length < 4)
                    return;
                int rotate = Integer.parseInt(str2[2]);
                long rotateUs = Long.parseLong(str2[3]);
                int first = Integer.parseInt(str2[0]);
                int second = Integer.parseInt(str2[1]);
                decoder.isOsVersion = true;

                decoder.mRotate = rotate;
                decoder.mRotateUs = rotateUs;
                // A rotation of 0 keeps the sizes in order; any other value swaps them, so
                // "rotation:720,1280,90,5000" gives width 1280 and height 720.
                if (decoder.mRotate == 0) {
                    decoder.mFrameWidth = first;
                    decoder.mFrameHeigh = second;
                } else {
                    decoder.mFrameWidth = second;
                    decoder.mFrameHeigh = first;
                }
            } else if (s.equals("live")) {
                decoder.mWatchDogStatus = 0;
            } else if (s.startsWith("TVRotation:")) {
                String[] strs = s.split(":");
                if (strs.length < 2)
                    return;
                String TVRotationstr = strs[1];
                try {
                    if (!TextUtils.isEmpty(TVRotationstr)) {
                        // The listener is skipped while the stored TVRotation is -1. Otherwise a
                        // value that differs from the stored one, e.g. 0 then 1, triggers
                        // onTVRotation; a repeat does not.
                        if (decoder.TVRotation != -1) {
                            if (decoder.TVRotation != Integer.parseInt(TVRotationstr) &&
                                    PlayerDecoder.rotationListener != null) {
                                PlayerDecoder.rotationListener.onTVRotation();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // For a non-numeric value the inner catch only prints it. Parsing again here
                // throws to the outer catch, so TVRotation keeps its old value and the UI is not
                // refreshed.
                decoder.TVRotation = Integer.parseInt(TVRotationstr);
                DebugLog.appendAndLog(new StringBuilder("TVRotation:"), decoder.TVRotation, decoder.TAG);
                decoder.setUiHw();
            }
        } catch (NumberFormatException e) {
            Log.w(decoder.TAG, "Invalid video msg:" + s);
        }
    }
}
