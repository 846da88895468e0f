/*
 * Stand-in for the TV's voice input: the websocket server on 21068 that RemoteControlFragment's
 * talk bar uses (text STARTAUDIORECORD, binary 16-bit PCM chunks, text STOPAUDIORECORD). Records each
 * session: whether it started and stopped, and the chunks and bytes of audio that arrived.
 */
package standin.tv;

import org.java_websocket.WebSocket;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class VoiceReceiver implements WsServer.Handler {

    public static class Session {
        public boolean started;
        public boolean stopped;
        public int chunks;
        public long bytes;
        /** the texts and "<n bytes>" entries in the order they came */
        public final List<String> events = new ArrayList<>();

        @Override
        public String toString() {
            return events.toString();
        }
    }

    private final StandInTv tv;
    private WsServer server;
    private final List<Session> sessions = new ArrayList<>();

    public VoiceReceiver(StandInTv tv) {
        this.tv = tv;
    }

    public void start() throws IOException {
        server = new WsServer(tv.address, 21068, this, null).startListening();
        tv.log("voice", "listening on 21068");
    }

    public void stop() {
        if (server != null) server.close();
    }

    /** One entry per connection, in order. */
    public synchronized List<Session> sessions() {
        return new ArrayList<>(sessions);
    }

    @Override
    public synchronized void open(WebSocket ws) {
        Session s = new Session();
        ws.setAttachment(s);
        sessions.add(s);
    }

    @Override
    public synchronized void text(WebSocket ws, String msg) {
        Session s = ws.getAttachment();
        s.events.add(msg);
        if (msg.equals("STARTAUDIORECORD")) s.started = true;
        if (msg.equals("STOPAUDIORECORD")) {
            s.stopped = true;
            tv.log("voice", "recorded " + s.chunks + " chunks, " + s.bytes + " bytes");
        }
    }

    @Override
    public synchronized void binary(WebSocket ws, ByteBuffer data) {
        Session s = ws.getAttachment();
        s.chunks++;
        s.bytes += data.remaining();
        s.events.add("<" + data.remaining() + " bytes>");
    }
}
