/*
 * Stand-in for the TV's screen-mirroring receiver (phone -> TV): the port handshake on websocket
 * 22200 (GetPorts -> VideoPortBase / AudioPortBase / ControlPortBase from its settings), the control
 * websocket on 21100 (CheckVersion -> ServerVersion:<version>:<codec mask>; after START it sends
 * SENDTDATA once the video data connection is up; answers "live" with "dog<last video pts>"; records
 * every message, bye included) and the video / audio data sockets, received with the app's own
 * com.jalvovia.shz.multicast.task.DataSocketServer / DataSocket, counting the frames and bytes.
 *
 * DataSocketServer binds its ports on all addresses and cannot be closed, so the data servers are
 * made once per class loader and hand their connections to the receiver that last got a START.
 */
package standin.tv;

import com.jalvovia.shz.multicast.task.DataSocket;
import com.jalvovia.shz.multicast.task.DataSocketServer;

import org.java_websocket.WebSocket;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MirrorReceiver {

    private static final Map<Integer, DataSocketServer> DATA_SERVERS = new HashMap<>();
    private static volatile MirrorReceiver active;

    private final StandInTv tv;
    private WsServer handshake;
    private WsServer control;
    private volatile WebSocket controlSocket;
    private boolean sendDataPending;

    private final List<String> handshakeMessages = new ArrayList<>();
    private final List<String> controlMessages = new ArrayList<>();
    private final List<String> sent = new ArrayList<>();
    private boolean videoConnected;
    private long videoFrames, videoBytes, audioFrames, audioBytes;
    private long keyFrames;
    private long lastVideoPts = -1;
    private String firstVideoHeader;

    public MirrorReceiver(StandInTv tv) {
        this.tv = tv;
    }

    public void start() throws IOException {
        TvSettings s = tv.settings;
        int videoBase = s.getInt("mirror.videoPortBase", 21200), videoPorts = s.getInt("mirror.videoPorts", 10);
        int audioBase = s.getInt("mirror.audioPortBase", 21210), audioPorts = s.getInt("mirror.audioPorts", 3);
        int controlPort = s.getInt("mirror.controlPort", 21100);
        handshake = new WsServer(tv.address, 22200, (ws, msg) -> {
            record(handshakeMessages, msg);
            if (msg.equals("GetPorts")) {
                ws.send("VideoPortBase:" + videoBase + ":" + videoPorts);
                ws.send("AudioPortBase:" + audioBase + ":" + audioPorts);
                ws.send("ControlPortBase:" + controlPort);
            }
        }, null).startListening();
        control = new WsServer(tv.address, controlPort, new WsServer.Handler() {
            @Override
            public void open(WebSocket ws) {
                controlSocket = ws;
            }

            @Override
            public void text(WebSocket ws, String msg) {
                onControl(ws, msg);
            }
        }, null).startListening();
        dataServer(videoBase, videoPorts, true);
        dataServer(audioBase, audioPorts, false);
        if (active == null) active = this;
        tv.log("mirror", "listening on 22200, control " + controlPort);
    }

    public void stop() {
        if (handshake != null) handshake.close();
        if (control != null) control.close();
        if (active == this) active = null;
    }

    public synchronized List<String> handshakeMessages() {
        return new ArrayList<>(handshakeMessages);
    }

    /** Every text the phone sent on the control socket, in order (CheckVersion, DeviceInfo, AUDIO..., START, live, bye...). */
    public synchronized List<String> controlMessages() {
        return new ArrayList<>(controlMessages);
    }

    /** Every text the TV sent on the control socket. */
    public synchronized List<String> sentMessages() {
        return new ArrayList<>(sent);
    }

    public synchronized boolean byeReceived() {
        return controlMessages.contains("bye");
    }

    public synchronized boolean videoConnected() {
        return videoConnected;
    }

    public synchronized long videoFrames() {
        return videoFrames;
    }

    public synchronized long videoBytes() {
        return videoBytes;
    }

    public synchronized long keyFrames() {
        return keyFrames;
    }

    public synchronized long audioFrames() {
        return audioFrames;
    }

    public synchronized long audioBytes() {
        return audioBytes;
    }

    /** The header ("offset,size,ptsUs,flags") of the first video frame. */
    public synchronized String firstVideoHeader() {
        return firstVideoHeader;
    }

    private void onControl(WebSocket ws, String msg) {
        record(controlMessages, msg);
        if (!msg.equals("live")) tv.log("mirror", "<- " + msg);
        TvSettings s = tv.settings;
        if (msg.startsWith("CheckVersion:")) {
            send("ServerVersion:" + s.get("mirror.serverVersion", "3.0") + ":" + s.get("mirror.codecMask", "1"));
        } else if (msg.startsWith("START:")) {
            active = this;
            boolean now;
            synchronized (this) {
                now = videoConnected;
                sendDataPending = !now;
            }
            if (now) send("SENDTDATA");
        } else if (msg.equals("live")) {
            long pts;
            synchronized (this) {
                pts = Math.max(lastVideoPts, 0);
            }
            send("dog" + pts);
        }
    }

    private void send(String msg) {
        WebSocket ws = controlSocket;
        if (ws == null || !ws.isOpen()) return;
        record(sent, msg);
        ws.send(msg);
    }

    private void record(List<String> list, String msg) {
        synchronized (this) {
            list.add(msg);
        }
    }

    private static synchronized void dataServer(int base, int count, boolean video) {
        if (DATA_SERVERS.containsKey(base)) return;
        DATA_SERVERS.put(base, new DataSocketServer(base, (socket, e) -> {
            MirrorReceiver r = active;
            if (socket == null || r == null) return;
            r.connected(socket, video);
        }, count));
    }

    private void connected(DataSocket socket, boolean video) {
        boolean sendData;
        synchronized (this) {
            if (video) videoConnected = true;
            sendData = video && sendDataPending;
            if (sendData) sendDataPending = false;
        }
        tv.log("mirror", (video ? "video" : "audio") + " data connected");
        socket.setDataCallback((len, bytes) -> frame(bytes, video));
        boolean[] closed = {false};
        socket.setClosedCallback(e -> {
            // each of the socket's reader threads may report the close
            synchronized (this) {
                if (closed[0]) return;
                closed[0] = true;
                if (video) videoConnected = false;
            }
            tv.log("mirror", (video ? "video" : "audio") + " data closed; frames " + (video ? videoFrames : audioFrames));
        });
        if (sendData) send("SENDTDATA");
    }

    /** Video: "offset,size,ptsUs,flags." + frame; audio: "ptsUs." + samples. */
    private synchronized void frame(byte[] bytes, boolean video) {
        int dot = 0;
        while (dot < bytes.length && bytes[dot] != '.') dot++;
        String header = new String(bytes, 0, Math.min(dot, bytes.length), StandardCharsets.US_ASCII);
        long payload = Math.max(0, bytes.length - dot - 1);
        if (video) {
            videoFrames++;
            videoBytes += payload;
            if (firstVideoHeader == null) firstVideoHeader = header;
            String[] f = header.split(",");
            try {
                if (f.length >= 4) {
                    lastVideoPts = Long.parseLong(f[2]);
                    if ((Integer.parseInt(f[3]) & 1) != 0) keyFrames++;
                }
            } catch (NumberFormatException ignored) {
                // a frame whose header is not numbers still counts
            }
        } else {
            audioFrames++;
            audioBytes += payload;
        }
    }
}
