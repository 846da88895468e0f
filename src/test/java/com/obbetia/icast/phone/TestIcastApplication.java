/*
 * Application class for Robolectric tests that makes one native buffer copy before the real
 * application's setup runs.
 */
package com.obbetia.icast.phone;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * Robolectric creates this in place of IcastApplication for every test. Native graphics: the first
 * use of NIO buffers in native code sets up its class references; done first on a render thread,
 * that aborts the JVM ("Class not found: java/nio/FloatBuffer"), so it is done here, on the main
 * thread, before any window draws.
 */
public class TestIcastApplication extends IcastApplication {
    @Override
    public void onCreate() {
        // A 1x1 ARGB_8888 bitmap holds 4 bytes, so a 4-byte buffer is just large enough. The copy
        // runs before super.onCreate, so nothing the application starts can draw first.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        super.onCreate();
    }
}
