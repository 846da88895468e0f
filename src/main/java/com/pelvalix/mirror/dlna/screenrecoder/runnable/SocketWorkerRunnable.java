/*
 * Drains encoded buffers from MirClientHandler's video queue and sends each one over the socket.
 * Each buffer is tagged with the low byte of the frame index shared in MirClientState. It runs
 * until the stop flag is set or a send throws IOException, which closes the socket and ends the
 * loop. On exit, it empties whatever is left in the queue.
 */
package com.pelvalix.mirror.dlna.screenrecoder.runnable;

import android.util.Log;

import com.pelvalix.mirror.dlna.screenrecoder.manager.MirClientHandler;
import com.pelvalix.mirror.dlna.screenrecoder.manager.MirClientState;
import com.pelvalix.mirror.dlna.screenrecoder.manager.MirClientUtil;

import java.io.IOException;

public class SocketWorkerRunnable implements Runnable {
    public final String TAG = "MirClient";
    public MirClientHandler mirClientHandler;
    public MirClientState state;
    public long frameIndex;

    @Override
    public void run() {
        Log.d(TAG, "SocketWorker enter");
        state=MirClientState.getInstance();
        mirClientHandler=MirClientHandler.getInstance();

        Log.e(TAG, "run:  ---- " +(state.isStopFlag()==false) );
        while (!state.isStopFlag()) {
            // While no queue exists yet, it sleeps 1 ms and checks again instead of blocking.
            if (mirClientHandler.getVideoList() == null) {
                Log.e(TAG, "run:  getVideoList == NULL " );
                MirClientUtil.mySleep(1);
                continue;
            }
            byte[] buf = new byte[0];
            try {
                // take blocks until the encoder side queues a buffer.
                buf = mirClientHandler.getVideoList().take();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.e(TAG, "run: sendDataBySocket add socket worker interrupted");
            }
            if (buf == null) {
                Log.e(TAG, "run:  sendDataBySocket add  get" );
                MirClientUtil.mySleep(1);
                continue;
            }
            try {
                frameIndex = state.getMframeindex();
                // Only the low 8 bits are sent, so the tag wraps every 256 buffers. For example,
                // index 257 & 0xff = 1.
                mirClientHandler.sendData((byte)(frameIndex & 0xff), buf);
                frameIndex++;
                state.setMframeindex(frameIndex);
            } catch (IOException e) {
                e.printStackTrace();
                // A failed send closes the socket and leaves the loop. stopFlag is not changed
                // here.
                mirClientHandler.getInstance().closeSocket();
                Log.d(TAG, "sendDataBySocket close mVideoDataClient");
                break;
            }
        }

        Log.d(TAG, "SocketWorker exit");
        if (mirClientHandler.getVideoList() != null) {
            // Drops buffers still queued, so they are not sent in a later session.
            mirClientHandler.getVideoList().clear();
        }
    }
}
