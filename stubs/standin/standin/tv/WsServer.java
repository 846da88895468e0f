/*
 * Stand-in helper for the TV's websocket servers (command channel, voice, zip upload, family album,
 * mirroring control, touch): one Java-WebSocket server on one loopback address and port. Where the
 * TV also serves plain HTTP on the same port (the screenshot picture on 21095), a request without a
 * websocket upgrade is answered as HTTP GET from the given files.
 */
package standin.tv;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketAdapter;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.WebSocketServerFactory;
import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

public class WsServer extends WebSocketServer {

    public interface Handler {
        default void open(WebSocket ws) {
        }

        void text(WebSocket ws, String msg);

        default void binary(WebSocket ws, ByteBuffer data) {
        }

        default void closed(WebSocket ws) {
        }
    }

    /**
     * A part of the TV that is one websocket server on one port (voice, zip upload, family album):
     * each connection gets a new record, attached to its socket, kept in the order they came.
     */
    public abstract static class PerConnection<T> implements Handler {
        protected final StandInTv tv;
        /** the records, one per connection; guarded by this */
        protected final List<T> records = new ArrayList<>();
        private final String part;
        private final int port;
        private final Supplier<T> newRecord;
        private WsServer server;

        protected PerConnection(StandInTv tv, String part, int port, Supplier<T> newRecord) {
            this.tv = tv;
            this.part = part;
            this.port = port;
            this.newRecord = newRecord;
        }

        public void start() throws IOException {
            server = new WsServer(tv.address, port, this, null).startListening();
            tv.log(part, "listening on " + port);
        }

        public void stop() {
            if (server != null) server.close();
        }

        @Override
        public synchronized void open(WebSocket ws) {
            T record = newRecord.get();
            ws.setAttachment(record);
            records.add(record);
        }
    }

    /** Answers a plain HTTP GET: the body for a path, or null for 404. */
    public interface HttpFiles {
        byte[] get(String path);

        String contentType(String path);
    }

    private final Handler handler;
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startError;

    public WsServer(String address, int port, Handler handler, HttpFiles http) {
        super(new InetSocketAddress(address, port));
        this.handler = handler;
        setReuseAddr(true);
        // Java-WebSocket otherwise pings each connection on a timer and drops one that stops
        // answering; a timeout of 0 turns that check off, so a client that goes quiet stays
        // connected.
        setConnectionLostTimeout(0);
        setWebSocketFactory(new PeekFactory(http));
    }

    /** Starts listening and returns once the port is bound, or throws if it could not be. */
    public WsServer startListening() throws IOException {
        // Java-WebSocket's start() returns at once and binds on its own thread, reporting a bind
        // failure only through onError with a null connection; waiting on the latch that onStart
        // or that onError releases makes this method block and throw instead.
        start();
        try {
            if (!started.await(10, TimeUnit.SECONDS)) throw new IOException("websocket server did not start on " + getAddress());
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        if (startError != null) throw new IOException("cannot listen on " + getAddress(), startError);
        return this;
    }

    public void close() {
        try {
            // Java-WebSocket's stop(int) throws InterruptedException; here it is caught and the
            // thread's interrupt flag is set again, so callers of close need no handler.
            stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        handler.open(conn);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        handler.closed(conn);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        handler.text(conn, message);
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        handler.binary(conn, message);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            // the server itself failed (bind error): no onStart will follow
            startError = ex;
            started.countDown();
        } else {
            ex.printStackTrace();
        }
    }

    /**
     * With files to serve, reads the request head first: a websocket upgrade goes on to
     * Java-WebSocket, anything else is answered as HTTP. In every case the end of the stream is
     * reported a moment late: Java-WebSocket decodes frames on worker threads but handles the end
     * of the stream at once, so the last messages of a client that sends and then drops the
     * connection (as the app's AndroidAsync client does: "bye", the end of an upload) would be lost.
     */
    private static class PeekFactory implements WebSocketServerFactory {
        private final HttpFiles http;

        PeekFactory(HttpFiles http) {
            this.http = http;
        }

        @Override
        public WebSocketImpl createWebSocket(WebSocketAdapter a, Draft d) {
            return new WebSocketImpl(a, d);
        }

        @Override
        public WebSocketImpl createWebSocket(WebSocketAdapter a, List<Draft> drafts) {
            return new WebSocketImpl(a, drafts);
        }

        @Override
        public ByteChannel wrapChannel(SocketChannel channel, SelectionKey key) {
            // Java-WebSocket's default factory hands back the socket channel itself; here every
            // connection is read through a PeekChannel, which also holds back the end of the
            // stream.
            return new PeekChannel(channel, http);
        }

        @Override
        public void close() {
        }
    }

    private static class PeekChannel implements ByteChannel {
        private final SocketChannel ch;
        private final HttpFiles http;
        private final ByteBuffer head = ByteBuffer.allocate(8192);
        private boolean websocket;

        PeekChannel(SocketChannel ch, HttpFiles http) {
            this.ch = ch;
            this.http = http;
            if (http == null) {
                websocket = true;
                head.flip();
            }
        }

        @Override
        public int read(ByteBuffer dst) throws IOException {
            if (websocket) {
                if (head.hasRemaining()) {
                    int n = Math.min(dst.remaining(), head.remaining());
                    dst.put(head.array(), head.position(), n);
                    head.position(head.position() + n);
                    return n;
                }
                int n = ch.read(dst);
                if (n < 0) {
                    // let the worker threads decode what came before the end
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                return n;
            }
            if (ch.read(head) < 0) return -1;
            String text = new String(head.array(), 0, head.position(), StandardCharsets.ISO_8859_1);
            int end = text.indexOf("\r\n\r\n");
            if (end < 0 && head.hasRemaining()) return 0;
            if (text.toLowerCase(Locale.ROOT).contains("upgrade: websocket")) {
                websocket = true;
                head.flip();
                return read(dst);
            }
            answer(text);
            ch.close();
            return -1;
        }

        private void answer(String request) throws IOException {
            String[] line = request.split("\r\n", 2)[0].split(" ");
            String path = line.length > 1 ? line[1] : "/";
            byte[] body = line[0].equals("GET") ? http.get(path) : null;
            String status = body != null ? "200 OK" : "404 Not Found";
            if (body == null) body = new byte[0];
            String headers = "HTTP/1.1 " + status + "\r\nContent-Type: " + (body.length > 0 ? http.contentType(path) : "text/plain")
                    + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
            ByteBuffer out = ByteBuffer.allocate(headers.length() + body.length);
            out.put(headers.getBytes(StandardCharsets.ISO_8859_1)).put(body).flip();
            // the channel is non-blocking: write until everything is out
            while (out.hasRemaining()) {
                if (ch.write(out) == 0) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
            }
        }

        @Override
        public int write(ByteBuffer src) throws IOException {
            return ch.write(src);
        }

        @Override
        public boolean isOpen() {
            return ch.isOpen();
        }

        @Override
        public void close() throws IOException {
            ch.close();
        }
    }
}
