/*
 * Stand-in for the TV's voice input: the websocket server on 21068 that RemoteControlFragment's
 * talk bar uses (text STARTAUDIORECORD, binary 16-bit PCM chunks, text STOPAUDIORECORD). Records each
 * session: its texts and chunks in order, whether it stopped, and the chunks and bytes of audio that
 * arrived.
 */
package standin.tv;

import org.java_websocket.WebSocket;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class VoiceReceiver extends WsServer.PerConnection<VoiceReceiver.Session> {

    public static class Session {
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

    public VoiceReceiver(StandInTv tv) {
        super(tv, "voice", 21068, Session::new);
    }

    /** One entry per connection, in order. */
    public synchronized List<Session> sessions() {
        return new ArrayList<>(records);
    }

    @Override
    public synchronized void text(WebSocket ws, String msg) {
        Session s = ws.getAttachment();
        s.events.add(msg);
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
