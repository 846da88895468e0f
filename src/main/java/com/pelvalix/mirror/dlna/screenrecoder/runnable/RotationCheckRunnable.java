/*
 * Polls the display orientation about every 10 ms while rotation handling is enabled. On a change
 * between portrait and landscape, it writes new screen sizes into MirClientState, sends message 1
 * and stops the current encode. EncoderWorkerRunnable's outer loop then restarts the codec.
 */
package com.pelvalix.mirror.dlna.screenrecoder.runnable;

import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.pelvalix.mirror.dlna.screenrecoder.manager.MirClientMediaCodec;
import com.pelvalix.mirror.dlna.screenrecoder.manager.MirClientSendMessage;
import com.pelvalix.mirror.dlna.screenrecoder.manager.MirClientState;
import com.pelvalix.mirror.dlna.screenrecoder.manager.MirClientUtil;

public class RotationCheckRunnable implements Runnable {
    public final String TAG = "MirClient";
    public MirClientState state;

    /**
     * Holds the last seen rotation parity: 0 means portrait and 1 means landscape. It starts at 0,
     * so the first check treats the screen as portrait.
     */
    public int mLastRotion = 0;

    private boolean checkScreenRotation() {
        Display defaultDisplay =  ((WindowManager) state.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Display.getRotation gives 0 to 3 for 0, 90, 180 and 270 degrees, so % 2 maps 0°/180° to
        // 0 and 90°/270° to 1. A 180-degree turn keeps the parity and does not count as a change.
        int rotation = defaultDisplay.getRotation() % 2;
        if(rotation != mLastRotion) {
            // For portrait, the width is taken from the display height and the height is fixed at
            // 1920. For landscape below, the width is fixed at 1920 and the height is the display
            // height.
            if (rotation == 0) {
                //Portrait
                state.setScreenWidth(MirClientUtil.getScreenDisplayHeight(state.getContext()));
                MirClientUtil.getScreenDisplayWidth(state.getContext());
                state.setScreenHeight(1920);
            } else {
                //Landscape
                MirClientUtil.getScreenDisplayWidth(state.getContext());
                state.setScreenWidth(1920);
                state.setScreenHeight(MirClientUtil.getScreenDisplayHeight(state.getContext()));
            }
            MirClientSendMessage.getInstance().sendMsg(1);
            mLastRotion = rotation;
            return true;
        }
        return false;
    }

    public void run() {
        state = MirClientState.getInstance();

        Log.d(TAG, "RotationCheckThread:mStopFlag: " + state.isStopFlag() + " ,mRotation : " + state.ismRotation());

        while (!state.isStopFlag()) {
            if (state.ismRotation() ) {
                // stopEncode runs only after the new sizes are stored and the message is sent, so
                // the restarted encoder can see the updated state.
                if (checkScreenRotation()) {
                    Log.d(TAG, "do ScreenRotation");
                    MirClientMediaCodec.getInstance().stopEncode();
                }
            }
            MirClientUtil.mySleep(10);
        }
        return;
    }
}
