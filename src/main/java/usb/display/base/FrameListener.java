/*
 * Carries a reference to one video encode thread, fixed at construction, for code that must reach
 * that thread after each drawn frame.
 */
package usb.display.base;

import usb.display.source.DisplaySourceService;

/**
 * Names the encoder thread whose output is drained after each frame the renderer draws.
 */
public class FrameListener {
    public final DisplaySourceService.VideoEncodeThread encodeThread;

    public FrameListener(DisplaySourceService.VideoEncodeThread encodeThread) {
        this.encodeThread = encodeThread;
    }
}
