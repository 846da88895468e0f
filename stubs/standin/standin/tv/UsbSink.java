/*
 * Stand-in for the TV's USB display sink, the far end of the phone's accessory stream when the TV is
 * the USB host (manufacturer "SelvaRo", model "SelvaRo USB Display"). It speaks the
 * framing of the phone's transport (transport.usb.accessory.UsbTransport): per message a header of
 * three big-endian ints (service id, what, payload length), then the payload. It answers each query
 * with SINK_AVAILABLE (width, height, dpi, fps, bitrate, mic), sends its heartbeat (SINK_TEST) every
 * half second until stopHeartbeat, and keeps the query's parameters and the size and phone-info
 * messages. The stream is the TV end of a UsbCable, whose phone end the host's UsbManager shadow
 * opens.
 */
package standin.tv;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public final class UsbSink implements Closeable {

    /** What the TV announces when it switches the phone into accessory mode. */
    public static final String MANUFACTURER = "SelvaRo", MODEL = "SelvaRo USB Display";

    /** Service ids: the phone is the source (2), the TV the sink (1). */
    public static final int SERVICE_SINK = 1, SERVICE_SOURCE = 2;

    /** sink -> phone: 1 SINK_AVAILABLE (width, height, dpi [, fps, bitrate, mic]), 2 NOT_AVAILABLE, 3 heartbeat/test. */
    public static final int SINK_AVAILABLE = 1, SINK_TEST = 3;

    /** phone -> sink: 1 query + parameters, 2 AVC frame, 4 PCM, 10 heartbeat, 11 size, 12 phone info. */
    public static final int SOURCE_QUERY = 1, SOURCE_SIZE = 11, SOURCE_PHONE_INFO = 12;

    public final int width, height, densityDpi, frameRate, bitrate, micMode;

    private final InputStream fromPhone;
    private final OutputStream toPhone;
    private volatile boolean closed;
    private volatile boolean heartbeatStopped;

    public volatile int sinkAvailableSent;
    /** The last query's parameters: fps, bitrate, mic mode. */
    public volatile int[] queryParams;
    /** The last size message: width, height. */
    public volatile int[] size;
    public volatile String phoneInfo;

    public UsbSink(InputStream fromPhone, OutputStream toPhone, int width, int height, int densityDpi,
                   int frameRate, int bitrate, int micMode) {
        this.fromPhone = fromPhone;
        this.toPhone = toPhone;
        this.width = width;
        this.height = height;
        this.densityDpi = densityDpi;
        this.frameRate = frameRate;
        this.bitrate = bitrate;
        this.micMode = micMode;
    }

    public void start() {
        Thread reader = new Thread(this::readLoop, "UsbSinkRead");
        reader.setDaemon(true);
        reader.start();
        Thread heartbeat = new Thread(this::heartbeatLoop, "UsbSinkHeartbeat");
        heartbeat.setDaemon(true);
        heartbeat.start();
    }

    /** From now on the sink speaks only when queried, as a TV whose display side has gone. */
    public void stopHeartbeat() {
        heartbeatStopped = true;
    }

    private void heartbeatLoop() {
        while (!closed && !heartbeatStopped) {
            try {
                send(SINK_TEST, new byte[0]);
                Thread.sleep(500);
            } catch (IOException | InterruptedException e) {
                return;
            }
        }
    }

    private void readLoop() {
        DataInputStream in = new DataInputStream(new BufferedInputStream(fromPhone));
        try {
            while (!closed) {
                int service = in.readInt();
                int what = in.readInt();
                int length = in.readInt();
                if (length < 0) {
                    throw new IOException("bad length " + length);
                }
                byte[] payload = new byte[length];
                in.readFully(payload);
                if (service == SERVICE_SINK) {
                    onMessage(what, ByteBuffer.wrap(payload));
                }
            }
        } catch (IOException e) {
            // the cable is gone
        }
    }

    private void onMessage(int what, ByteBuffer payload) throws IOException {
        switch (what) {
            case SOURCE_QUERY:
                if (payload.remaining() >= 12) {
                    queryParams = new int[] {payload.getInt(), payload.getInt(), payload.getInt()};
                }
                ByteBuffer answer = ByteBuffer.allocate(24);
                answer.putInt(width).putInt(height).putInt(densityDpi).putInt(frameRate).putInt(bitrate).putInt(micMode);
                send(SINK_AVAILABLE, answer.array());
                sinkAvailableSent++;
                break;
            case SOURCE_SIZE:
                size = new int[] {payload.getInt(), payload.getInt()};
                break;
            case SOURCE_PHONE_INFO:
                phoneInfo = new String(payload.array(), StandardCharsets.UTF_8);
                break;
            default:
                break;
        }
    }

    private synchronized void send(int what, byte[] payload) throws IOException {
        ByteBuffer message = ByteBuffer.allocate(12 + payload.length);
        message.putInt(SERVICE_SOURCE).putInt(what).putInt(payload.length).put(payload);
        toPhone.write(message.array());
        toPhone.flush();
    }

    @Override
    public void close() {
        closed = true;
    }
}
