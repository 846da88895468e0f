/*
 * Holds only the shared stop flag; because it is volatile, a clear made from another thread is
 * seen by the render loop at its next check.
 */
package transport.usb.accessory.render;

/**
 * A renderer drawing into the stream's encoder: its render loop runs while running is true, so
 * clearing it ends the loop.
 */
public abstract class EglRenderer {
    public volatile boolean running;
}
