/*
 * The constructor starts the only connect thread. Every sendData joins that thread before sending,
 * so a send made while connecting waits for it. close can run while the connect is still going,
 * and the volatile mClosed lets the connect loop see it and stop early.
 */
package com.jalvovia.shz.multicast.task;

import android.util.Log;

import java.io.IOException;
import java.net.Socket;

/**
 * Client side of the receiver's DataSocketServer: opens n TCP sockets to portBase..portBase+n-1
 * (on its own thread, so the caller's thread does no network work) and sends frames through
 * DataSocket, whose 8-byte slice header carries the frame index.
 */
public class SocketClientTask {
    public final String TAG = "SocketClientTask";
    /**
     * One slot per port; a slot stays null for a port that is not connected yet or never was.
     */
    public Socket[] mSockets;
    /**
     * Set only after all n sockets connect; it stays null on failure or early close.
     */
    public volatile DataSocket mDataSocket = null;
    public Thread mConnectThread;
    public volatile boolean mClosed = false;

    public SocketClientTask(final String ip, final int portBase, final int n) {
        mSockets = new Socket[n];
        mConnectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // mClosed is checked before each connect, so connecting stops once close is
                    // called. With n = 3 and portBase 5000, ports 5000, 5001 and 5002 are tried in
                    // that order.
                    for (int i = 0; i < n && !mClosed; i++) {
                        mSockets[i] = new Socket(ip, portBase + i);
                    }
                    if (!mClosed) {
                        mDataSocket = new DataSocket(mSockets, n);
                        return;
                    }
                } catch (IOException e) {
                    Log.d(TAG, "connect " + ip + ":" + portBase + " failed " + e);
                }
                // Reached on an IOException or when closed before the DataSocket was made; any
                // sockets already opened are closed.
                mClosed = true;
                closeSockets();
            }
        }, "SocketClientTask " + portBase);
        mConnectThread.start();
    }

    /**
     * Waits for the connect to finish; throws when it failed or the sockets are closed.
     */
    public boolean sendData(byte frameIndex, byte[] header, byte[] data) throws IOException {
        try {
            // join returns at once after the connect thread has ended, so only sends made during
            // connecting wait.
            mConnectThread.join();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        if (mDataSocket == null || !isOpen()) {
            throw new IOException("data socket not open");
        }
        return mDataSocket.sendData(frameIndex, header, data);
    }

    public boolean isOpen() {
        // While connecting, mDataSocket is null, so the task counts as open unless it was closed.
        return !mClosed && (mDataSocket == null || mDataSocket.isOpen());
    }

    public void close() {
        mClosed = true;
        if (mDataSocket != null) {
            mDataSocket.close();
        }
        closeSockets();
    }

    private void closeSockets() {
        // Null slots are skipped, and a failing close is printed without stopping the loop.
        for (Socket s : mSockets) {
            try {
                if (s != null) s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
