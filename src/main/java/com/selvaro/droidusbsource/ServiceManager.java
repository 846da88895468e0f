/*
 * Looks up the hidden window manager binder once, wraps it, and lets callers register a rotation
 * watcher on it. getService goes through android.os.ServiceManager.getService and then the AIDL
 * Stub's asInterface. Any failure is logged and turns into null, and registerRotationWatcher
 * catches every error, so nothing here throws to the caller.
 */
package com.selvaro.droidusbsource;

import android.os.IBinder;
import android.util.Log;
import android.view.IRotationWatcher;

import java.lang.reflect.Method;

/**
 * Reaches the system's window manager service, which the SDK hides, by reflection. Where the
 * platform does not offer it, registering a watcher only logs.
 */
public class ServiceManager {
    public static final String TAG = "ServiceManager";

    /**
     * Cached by the first getWindowManager call; a failed lookup still caches a wrapper around
     * null.
     */
    public WindowManager windowManager;

    public WindowManager getWindowManager() {
        if (this.windowManager == null) {
            this.windowManager = new WindowManager(getService("window", "android.view.IWindowManager"));
        }
        return this.windowManager;
    }

    /**
     * Returns the service's interface, or null when it cannot be reached.
     */
    private static Object getService(String name, String type) {
        try {
            IBinder binder = (IBinder) Class.forName("android.os.ServiceManager")
                    .getMethod("getService", String.class).invoke(null, name);
            // Example: name "window" with type "android.view.IWindowManager" calls
            // android.view.IWindowManager$Stub.asInterface(binder).
            return Class.forName(type + "$Stub").getMethod("asInterface", IBinder.class).invoke(null, binder);
        } catch (Throwable t) {
            Log.w(TAG, "getService " + name + ": " + t);
            return null;
        }
    }

    public static class WindowManager {
        public final Object manager;

        public WindowManager(Object manager) {
            this.manager = manager;
        }

        /**
         * watchRotation takes a display id from API 26 on; the default display (0) is watched.
         */
        public void registerRotationWatcher(IRotationWatcher rotationWatcher) {
            try {
                Class<?> cls = this.manager.getClass();
                try {
                    // The two-argument form is tried first; if NoSuchMethodException is thrown,
                    // the one-argument form is used instead.
                    Method method = cls.getMethod("watchRotation", IRotationWatcher.class, int.class);
                    method.invoke(this.manager, rotationWatcher, 0);
                } catch (NoSuchMethodException e) {
                    cls.getMethod("watchRotation", IRotationWatcher.class).invoke(this.manager, rotationWatcher);
                }
            } catch (Throwable t) {
                Log.w(TAG, "registerRotationWatcher: " + t);
            }
        }
    }
}
