/*
 * Adapts the multicast library's socket client to this client's frames. The constructor fixes the
 * third argument at 10, and the two-argument sendData passes an empty array as the middle
 * argument, since each frame already holds its header.
 */
package com.pelvalix.mirror.dlna.task;

import java.io.IOException;

/**
 * Data client of the older mirroring client (MirClientHandler): the TV's video sockets from port
 * on (10, as MirClientService opens them), each frame sent whole (header already in it).
 */
public class SocketClientTask extends com.jalvovia.shz.multicast.task.SocketClientTask {

    public SocketClientTask(String ip, int port) {
        super(ip, port, 10);
    }

    public void sendData(byte frameIndex, byte[] data) throws IOException {
        sendData(frameIndex, new byte[0], data);
    }
}
