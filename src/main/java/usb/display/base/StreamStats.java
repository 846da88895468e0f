/*
 * Accumulates byte, frame and sample counts for a stream and turns them into rates. add merges
 * windows, set copies one, and reset clears it. snapshot divides the counts by the time since
 * startMillis.
 */
package usb.display.base;

/**
 * Counts of a stream since startMillis. Adding counts keeps the earlier start, so a sum covers
 * all the windows added.
 */
public class StreamStats {
    public long startMillis;
    public long bytes;
    public long frameCount;
    public long sampleCount;

    public void add(StreamStats other) {
        // A startMillis of 0 means no start. It never replaces a real start, and any real start
        // replaces it. Adding a window that starts at 5000 to one that starts at 3000 keeps 3000.
        if (other.startMillis != 0 && (this.startMillis == 0 || other.startMillis < this.startMillis)) {
            this.startMillis = other.startMillis;
        }
        this.bytes += other.bytes;
        this.frameCount += other.frameCount;
        this.sampleCount += other.sampleCount;
    }

    public void set(StreamStats other) {
        this.startMillis = other.startMillis;
        this.bytes = other.bytes;
        this.frameCount = other.frameCount;
        this.sampleCount = other.sampleCount;
    }

    public void reset() {
        this.startMillis = 0;
        this.bytes = 0;
        this.frameCount = 0;
        this.sampleCount = 0;
    }

    /**
     * Frames per second and bits per second from startMillis until now; zero before any time has
     * passed.
     */
    public StatsSnapshot snapshot() {
        long elapsed = System.currentTimeMillis() - this.startMillis;
        if (this.startMillis == 0 || elapsed <= 0) {
            return new StatsSnapshot(0, 0);
        }
        // The counts are divided by the elapsed milliseconds and scaled to seconds. For example,
        // 60 frames and 250000 bytes over 2000 ms give 30 fps and 1000000 bits/s. The bytes are
        // multiplied by 8 as a long before the float step.
        return new StatsSnapshot(this.frameCount * 1000F / elapsed, this.bytes * 8 * 1000F / elapsed);
    }
}
