/*
 * Immutable pair of rates that StreamStats.snapshot computes. Both fields are zero when no time
 * has elapsed.
 */
package usb.display.base;

/**
 * Rates of a StreamStats at one moment: frames per second and bits per second.
 */
public class StatsSnapshot {
    public final float frameRate;
    public final float bitrate;

    public StatsSnapshot(float frameRate, float bitrate) {
        this.frameRate = frameRate;
        this.bitrate = bitrate;
    }
}
