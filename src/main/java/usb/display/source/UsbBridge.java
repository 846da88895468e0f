/*
 * Static, process-wide state that ties one display source to its link. open records the source's
 * SourceConfig and registers the source. send forwards through that config, and close unregisters
 * and drops it.
 */
package usb.display.source;

import android.util.Log;

import com.selvaro.droidusbsource.Logger;

import java.nio.ByteBuffer;

import usb.display.base.SourceBase;
import usb.display.base.SourceConfig;

/**
 * The display source's way to its link: open registers a source on the link it was built with,
 * send goes over that link until close.
 */
public final class UsbBridge {
    public static final Logger logger = new Logger() {
        @Override
        public void log(String message) {
            Log.d("UsbBridge", message);
        }
    };
    /**
     * 0 while the sink is heard; the display source sets 1 once the sink has missed heartbeats.
     */
    public static volatile int sinkState;
    public static volatile SourceConfig link;

    public static void open(int sourceId, SourceBase source) {
        // Each new session starts with the sink counted as heard.
        sinkState = 0;
        link = source.config;
        link.register(sourceId, source);
    }

    public static void close(int sourceId) {
        // Read once into a local, because close can null the volatile field between the check and
        // the call.
        SourceConfig current = link;
        if (current != null) {
            current.unregister(sourceId);
        }
        link = null;
    }

    /**
     * Dropped while no link is open.
     */
    public static void send(int service, int what, ByteBuffer payload) {
        SourceConfig current = link;
        if (current != null) {
            current.send(service, what, payload);
        }
    }
}
