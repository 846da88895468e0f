/*
 * Frames messages over a USB accessory file descriptor and hands received ones to sources by
 * service id. send writes the header and payload as one array while holding the object's lock. A
 * single reader thread, started by start, parses frames and calls each source on that thread.
 * close sets the closed flag, drops all sources and closes the descriptor, which ends the read
 * loop. A read or write error seen before close is kept in status.
 */
package transport.usb.accessory;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.selvaro.droidusbsource.Logger;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import usb.display.base.SourceBase;
import usb.display.base.SourceConfig;

/**
 * The message link over an opened USB accessory. Each message on the stream, either way, is a
 * 12-byte header of three big-endian ints (service id, what, payload length) followed by the
 * payload. A received message goes to the source registered for its service id.
 */
public class UsbTransport implements SourceConfig {
    /**
     * Three 4-byte ints; readLoop reads exactly this much before each payload, and send writes
     * exactly this much before it.
     */
    public static final int HEADER_SIZE = 12;
    /**
     * Accessory reads must take at least this much at once, or the rest of a USB transfer is lost.
     */
    public static final int READ_BUFFER_SIZE = 16384;
    public static final int STATUS_OK = 0;
    public static final int STATUS_WRITE_ERROR = 1;
    public static final int STATUS_READ_ERROR = 2;

    public final Logger logger;
    public final ParcelFileDescriptor fd;
    /**
     * Both streams wrap the same descriptor, so closing fd ends reading and writing together.
     */
    public final FileInputStream input;
    public final FileOutputStream output;
    /**
     * STATUS_OK until a read or write on the accessory fails.
     */
    public volatile int status;
    /**
     * A concurrent map, because register, unregister and close run on other threads while the read
     * thread looks sources up.
     */
    public final Map<Integer, SourceBase> sources = new ConcurrentHashMap<>();
    public Thread readThread;
    /**
     * Volatile so the read thread and senders see a close without taking a lock.
     */
    public volatile boolean closed;

    public UsbTransport(Context context, Logger logger, ParcelFileDescriptor fd) {
        this.logger = logger;
        this.fd = fd;
        this.input = new FileInputStream(fd.getFileDescriptor());
        this.output = new FileOutputStream(fd.getFileDescriptor());
        this.status = STATUS_OK;
    }

    /**
     * Starts reading; messages sent before this are already on their way.
     */
    public void start() {
        this.readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop();
            }
        }, "UsbTransportRead");
        this.readThread.start();
    }

    public void readLoop() {
        // The buffer is READ_BUFFER_SIZE, so each read from the accessory asks for at least 16384
        // bytes even when the next frame is smaller.
        DataInputStream in = new DataInputStream(new BufferedInputStream(this.input, READ_BUFFER_SIZE));
        try {
            while (!this.closed) {
                // readInt throws EOFException when the stream ends, which leaves the loop through
                // the catch below.
                int service = in.readInt();
                int what = in.readInt();
                int length = in.readInt();
                // A negative length means the framing can no longer be trusted; the throw ends the
                // loop and sets STATUS_READ_ERROR.
                if (length < 0) {
                    throw new IOException("bad payload length " + length + " for service " + service + " what " + what);
                }
                byte[] payload = new byte[length];
                in.readFully(payload);
                // Example: bytes 00000002 00000007 00000003 followed by three more give service 2,
                // what 7 and a 3-byte payload for the source registered under 2.
                SourceBase source = this.sources.get(service);
                if (source != null) {
                    // Runs on the read thread, so a slow source holds up every message behind it.
                    source.onMessageReceived(service, what, ByteBuffer.wrap(payload));
                } else {
                    // A message for an unregistered id is logged and dropped, and reading goes on.
                    this.logger.log("UsbTransport: no service " + service + " for message " + what);
                }
            }
        } catch (IOException e) {
            // A failure that close itself caused is not reported as an error.
            if (!this.closed) {
                this.status = STATUS_READ_ERROR;
                this.logger.logError("UsbTransport read failed: " + e);
            }
        }
    }

    @Override
    public void register(int serviceId, SourceBase source) {
        // Replaces any source already registered under this id.
        this.sources.put(serviceId, source);
    }

    @Override
    public void unregister(int serviceId) {
        this.sources.remove(serviceId);
    }

    @Override
    public synchronized void send(int serviceId, int what, ByteBuffer payload) {
        // After close, messages are dropped without any error.
        if (this.closed) {
            return;
        }
        // duplicate has its own position and limit, so the caller's buffer is left where it was.
        ByteBuffer content = payload == null ? ByteBuffer.allocate(0) : payload.duplicate();
        int length = content.remaining();
        // Example: a 5-byte payload for service 3, what 1 gives a 17-byte message: 00000003
        // 00000001 00000005, then the 5 bytes.
        byte[] message = new byte[HEADER_SIZE + length];
        ByteBuffer.wrap(message).putInt(serviceId).putInt(what).putInt(length).put(content);
        try {
            // One write per message while holding the lock, so frames sent from different threads
            // never interleave.
            this.output.write(message);
        } catch (IOException e) {
            // The failure is recorded and logged but not thrown; later sends still try to write.
            this.status = STATUS_WRITE_ERROR;
            this.logger.logError("UsbTransport send " + what + " failed: " + e);
        }
    }

    /**
     * A read blocked on the accessory ends when the accessory goes away.
     */
    public void close() {
        // Set before the descriptor closes, so the read loop treats the failure that follows as a
        // normal stop.
        this.closed = true;
        this.sources.clear();
        try {
            this.fd.close();
        } catch (IOException e) {
            this.logger.logError("UsbTransport close failed: " + e);
        }
    }
}
