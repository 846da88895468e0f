/*
 * Adds a self-incrementing byte frame index to SocketClientTask for audio sends.
 */
package com.jalvovia.shz.multicast.task;

import java.io.IOException;

/**
 * The audio twin of SocketClientTask: the caller gives no frame index, so this counts its own
 * (the receiver's DataSocket takes frames in index order, wrapping at 256).
 */
public class CastSocketClientTask extends SocketClientTask {
    public byte mFrameIndex = 0;

    public CastSocketClientTask(String ip, int portBase, int n) {
        super(ip, portBase, n);
    }

    public void sendData(byte[] data, byte[] header) throws IOException {
        sendData(mFrameIndex, header, data);
        // The byte counter goes from 127 to -128, so the index repeats every 256 sends.
        mFrameIndex++;
    }
}
