/*
 * Loads a native library when the class initializes and exposes one native check that takes a
 * Context.
 */
package com.obbetia.icast.phone.jni;

import android.content.Context;

// Wrapper for native library

public class JNIContext {

    static {
        // This runs once, at class initialization. If the library cannot be loaded, an
        // UnsatisfiedLinkError is thrown and the class is unusable.
        System.loadLibrary("contextjni-lib");
    }

    /**
     * 验证程序是否合法
     */
    public static native boolean checkAPP(Context context);

}
