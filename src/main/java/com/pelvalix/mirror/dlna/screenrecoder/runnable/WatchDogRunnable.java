/*
 * Sends a "live" heartbeat about once a second and raises the shared watchdog counter each time.
 * Once the counter passes 30, it stops the encode and exits. It also follows audio playback:
 * "enableSync" is sent when music starts and "disableSync" when it stops. The loop ends on the
 * stop flag or on the watchdog timeout.
 */
package com.pelvalix.mirror.dlna.screenrecoder.runnable;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.pelvalix.mirror.dlna.screenrecoder.manager.MirClientMediaCodec;
import com.pelvalix.mirror.dlna.screenrecoder.manager.MirClientSendMessage;
import com.pelvalix.mirror.dlna.screenrecoder.manager.MirClientState;
import com.pelvalix.mirror.dlna.screenrecoder.manager.MirClientUtil;

public class WatchDogRunnable implements Runnable {
    public final String TAG = "MirClient";
    /**
     * With one increment roughly every second, going from 0 to 31 takes about 31 seconds unless
     * the counter is lowered in between.
     */
    public final int WATCH_DOG_STATUS = 30;
    public final int OPEN_AUDIO_STATUS = 1;
    public final int CLOSE_AUDIO_STATUS = 0;

    @Override
    public void run() {
        MirClientState state = MirClientState.getInstance();

        AudioManager audioManager = (AudioManager) state.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.isMusicActive())
            Log.d(TAG, "enableSync");

        else Log.d(TAG, "disableSync");

        // initflag starts as closed, so if music is already active, the first loop pass sends
        // "enableSync".
        int initflag = CLOSE_AUDIO_STATUS, watchdog = 0;
        while (!state.isStopFlag()) {
            MirClientUtil.mySleep(100);
            watchdog++;
            // 10 passes of the 100 ms sleep make about one second between heartbeats.
            if (watchdog % 10 == 0) {
                MirClientSendMessage.getInstance().sendMsg("live");
                state.setWatchDog(state.getWatchDog() + 1);
            }

            if (state.getWatchDog() > WATCH_DOG_STATUS) {
                Log.d(TAG, "fetch watchdog timeout");
                MirClientMediaCodec.getInstance().stopEncode();
                break;
            }

            // Compares the last audio state that was sent with the current one. Only a change
            // sends a message and flips initflag, so repeated passes in the same state send
            // nothing.
            if ((initflag == OPEN_AUDIO_STATUS) != audioManager.isMusicActive()) {
                Log.d(TAG, "audioManager Sync" + audioManager.isMusicActive());
                if (initflag == CLOSE_AUDIO_STATUS) {
                    MirClientSendMessage.getInstance().sendMsg("enableSync");
                    initflag = OPEN_AUDIO_STATUS;
                    Log.d(TAG, "enableSync");
                } else {
                    MirClientSendMessage.getInstance().sendMsg("disableSync");
                    initflag = CLOSE_AUDIO_STATUS;
                    Log.d(TAG, "disableSync");
                }
            }
        }
    }
}
