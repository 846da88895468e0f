/*
 * Drives the encoding side of a mirroring session. It resets the stop flag, frame index and
 * bitrate, and starts the watchdog and rotation threads. Then it restarts the display manager and
 * media codec in a loop until the stop flag is set. Once stopped, it asks MirClientManager to stop
 * the mirror.
 */
package com.pelvalix.mirror.dlna.screenrecoder.runnable;

import android.app.Service;
import android.util.Log;

import com.pelvalix.mirror.dlna.screenrecoder.manager.MirClientManager;
import com.pelvalix.mirror.dlna.screenrecoder.manager.MirClientMediaCodec;
import com.pelvalix.mirror.dlna.screenrecoder.manager.MirClientState;

public class EncoderWorkerRunnable implements Runnable {
    public final static String TAG = "MirClient";
    public MirClientMediaCodec mediaCodec;
    public MirClientState state;

    @Override
    public void run() {
        Log.d(TAG, " run EncoderWorker123....");
        state = MirClientState.getInstance();
        mediaCodec = MirClientMediaCodec.getInstance();

        // Must be cleared before the helper threads start, because their loops test this flag and
        // would exit at once if it were still true.
        state.setStopFlag(false);
        state.setmBitrate(3 * 1024 * 1024);

        Log.d(TAG, "EncoderWorker:start WatchDogThread");
        Thread WatchDogThread = new Thread(new WatchDogRunnable(), "WatchDogThread");
        Thread RotationCheckThread = new Thread(new RotationCheckRunnable(), "RotationCheckThread");
        Log.d(TAG, "EncoderWorker:end start WatchDogThread");

        WatchDogThread.start();
        RotationCheckThread.start();

        state.setMframeindex(0);

        // Each outer pass restarts the display manager and codec. Ending an inner pass without
        // setting stopFlag therefore leads to a fresh start, for example with new screen sizes.
        while (true && !state.isStopFlag()) {
            mediaCodec.startDisplayManager();

            if (!state.isEGLRenderSupport())
            {
                // Cleared before each inner loop so that an exit request left over from the
                // previous pass does not skip this one.
                state.setExitCurrentDecoder(false);
                //Do Encode
                while (!state.isExitCurrentDecoder()) {
                    mediaCodec.doEncodeWork();
                }
            }

            Log.d(TAG, "exit startDisplayManager");
            mediaCodec.stopMediaCodec();
        }
        // The stored context is cast to Service here, so it must be a Service or this line throws
        // ClassCastException.
        MirClientManager.getInstance((Service)state.getContext()).stopMirror();
        Log.d(TAG, "encode exit.................");
    }

}
