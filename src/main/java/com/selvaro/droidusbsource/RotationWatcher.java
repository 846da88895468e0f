/*
 * Forwards screen rotation callbacks to the display capture code while holding the
 * DisplaySourceService monitor, so each update is serialized with other code that locks the same
 * instance.
 */
package com.selvaro.droidusbsource;

import android.view.IRotationWatcher;

import usb.display.source.DisplaySourceService;
import usb.display.source.UsbBridge;

public class RotationWatcher extends IRotationWatcher.Stub {

    public final DisplaySourceService displayService;

    public RotationWatcher(DisplaySourceService displayService) {
        this.displayService = displayService;
    }

    @Override
    public void onRotationChanged(int rotation) {
        synchronized (displayService) {
            UsbBridge.logger.log("rotation  =  " + rotation);
            // rotation % 2 maps 0 and 2 to 0, and 1 and 3 to 1.
            DisplaySourceService.passThrough(rotation % 2);
            displayService.audioStarted.set(true);
        }
    }
}
