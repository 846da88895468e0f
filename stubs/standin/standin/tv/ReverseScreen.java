/*
 * Stand-in for the TV side of the reverse screen (TV -> phone, FMirrorControlHelper and the
 * callbacks in app.mirror.dlna.socket): the touch websocket server on 6000 (the phone sends
 * IP:<its address>, then touch JSON and "dog," heartbeats; the TV answers UNSUPPORTTV when its
 * setting says so), and the client that then connects to the phone's websockets 21100 (control:
 * CheckVersion -> ServerVersion, START:<tv ip>:<codec>, then SENDTDATA / STOPTDATA / SENDAUDIODATA /
 * STOPAUDIODATA from the phone, bye), 21099 (video: "offset,size,ptsUs,flags." + H.264/H.265 frame,
 * plus sethw: / TVRotation: texts) and 21096 (audio: "ptsUs." + PCM). The frames come from the TV's
 * clip (Annex-B elementary stream, setting reverse.video) and sound (PCM WAV, reverse.audio), looped.
 */
package standin.tv;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReverseScreen {

    private final StandInTv tv;
    private WsServer touch;
    private final List<String> touchMessages = new ArrayList<>();
    private int heartbeats;
    private String phoneIp;

    private Session session;

    public ReverseScreen(StandInTv tv) {
        this.tv = tv;
    }

    public void start() throws IOException {
        touch = new WsServer(tv.address, 6000, (ws, msg) -> onTouch(ws, msg), null).startListening();
        tv.log("reverse", "touch server on 6000");
    }

    public void stop() {
        if (touch != null) touch.close();
        Session s = session;
        if (s != null) s.end();
    }

    /** The touch JSON texts the phone sent, in order. */
    public synchronized List<String> touchMessages() {
        return new ArrayList<>(touchMessages);
    }

    public synchronized int heartbeats() {
        return heartbeats;
    }

    /** The address the phone gave with IP:. */
    public synchronized String phoneIp() {
        return phoneIp;
    }

    /** The current or last streaming session, or null. */
    public Session session() {
        return session;
    }

    private void onTouch(WebSocket ws, String msg) {
        if (msg.startsWith("IP:")) {
            synchronized (this) {
                phoneIp = msg.substring(3).trim();
            }
            tv.log("reverse", "phone " + phoneIp);
            if (tv.settings.getBool("reverse.unsupported", false)) {
                ws.send("UNSUPPORTTV");
            } else if (tv.settings.getBool("reverse.autoConnect", true)) {
                connect(phoneIp);
            }
        } else if (msg.startsWith("dog")) {
            synchronized (this) {
                heartbeats++;
            }
        } else {
            synchronized (this) {
                touchMessages.add(msg);
            }
            tv.log("reverse", "touch " + msg);
        }
    }

    /** Connects to the phone's reverse-screen servers (phone.address, when set, replaces the host) and streams. */
    public Session connect(String phoneHost) {
        Session old = session;
        if (old != null) old.end();
        session = new Session(tv.phoneHost(phoneHost));
        Thread t = new Thread(session::run, "standin-reverse-" + tv.address);
        t.setDaemon(true);
        t.start();
        return session;
    }

    /** Sends bye on the control socket and closes the session. */
    public void sendBye() {
        Session s = session;
        if (s != null) s.bye();
    }

    /**
     * Tells the phone the TV's new rotation on the video socket, as the display's rotation number
     * (0 for 0 degrees, 1 for 90: the phone turns its view for 1), not in degrees.
     */
    void rotated(int rotation) {
        Session s = session;
        if (s != null) s.sendVideoText("TVRotation:" + rotation / 90);
    }

    public class Session {
        public final String host;
        private Client control, video, audio;
        private volatile boolean videoOn, audioOn, ended, started;
        private boolean startRequested;
        private final List<String> received = new ArrayList<>();

        Session(String host) {
            this.host = host;
            videoOn = tv.settings.getBool("reverse.videoOnStart", true);
            audioOn = tv.settings.getBool("reverse.audioOnStart", false);
        }

        /** Texts the phone sent on the control socket. */
        public synchronized List<String> controlMessages() {
            return new ArrayList<>(received);
        }

        /** true once START went out and the video socket is open */
        public boolean started() {
            return started;
        }

        void run() {
            try {
                control = open(21100, this::onControl);
                control.send("CheckVersion:" + tv.settings.get("reverse.version", "3.0"));
            } catch (Exception e) {
                fail(e);
            }
        }

        private void onControl(String msg) {
            synchronized (this) {
                received.add(msg);
            }
            if (!msg.equals("live")) tv.log("reverse", "<- " + msg);
            switch (msg) {
                case "SENDTDATA": videoOn = true; return;
                case "STOPTDATA": videoOn = false; return;
                case "SENDAUDIODATA": audioOn = true; return;
                case "STOPAUDIODATA": audioOn = false; return;
                case "bye": end(); return;
                default:
            }
            if (msg.startsWith("ServerVersion:")) {
                synchronized (this) {
                    if (startRequested) return;
                    startRequested = true;
                }
                new Thread(this::startStreams, "standin-reverse-start").start();
            }
        }

        private void startStreams() {
            try {
                TvSettings s = tv.settings;
                control.send("START:" + tv.address + ":" + s.getInt("reverse.codec", 1));
                // audio first: the phone's player starts once START and the video socket are both
                // there and takes the audio socket it has then; a later audio socket is not read
                audio = open(21096, m -> { });
                video = open(21099, m -> { });
                started = true;
                video.send("sethw:" + s.getInt("reverse.width", 320) + "x" + s.getInt("reverse.height", 180));
                video.send("TVRotation:" + s.getInt("rotation", 0) / 90);
                Thread v = new Thread(this::streamVideo, "standin-reverse-video");
                Thread a = new Thread(this::streamAudio, "standin-reverse-audio");
                v.setDaemon(true);
                a.setDaemon(true);
                v.start();
                a.start();
                while (!ended) {
                    Thread.sleep(1000);
                    if (control.isOpen()) control.send("live");
                    if (video.isOpen()) video.send("live");
                }
            } catch (Exception e) {
                fail(e);
            }
        }

        private void streamVideo() {
            try {
                File f = tv.settings.file("reverse.video", "clip.h264");
                List<Frame> frames = frames(Files.readAllBytes(f.toPath()), tv.settings.getInt("reverse.codec", 1) == 2);
                int fps = tv.settings.getInt("reverse.fps", 10);
                long pts = 0;
                while (!ended) {
                    for (Frame fr : frames) {
                        if (ended) return;
                        while (!videoOn && !ended) Thread.sleep(20);
                        byte[] head = ("0," + fr.data.length + "," + pts + "," + fr.flags + ".").getBytes(StandardCharsets.US_ASCII);
                        video.send(concat(head, fr.data));
                        if (fr.flags != 2) {
                            pts += 1000000L / fps;
                            Thread.sleep(1000L / fps);
                        }
                    }
                }
            } catch (Exception e) {
                if (!ended) fail(e);
            }
        }

        private void streamAudio() {
            try {
                File f = tv.settings.file("reverse.audio", "tone.wav");
                if (f == null || !f.isFile()) return;
                byte[] wav = Files.readAllBytes(f.toPath());
                ByteBuffer h = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
                int channels = h.getShort(22), rate = h.getInt(24), bits = h.getShort(34);
                int dataAt = 12;
                while (dataAt + 8 <= wav.length && !new String(wav, dataAt, 4, StandardCharsets.US_ASCII).equals("data")) {
                    dataAt += 8 + h.getInt(dataAt + 4);
                }
                byte[] pcm = Arrays.copyOfRange(wav, dataAt + 8, Math.min(wav.length, dataAt + 8 + h.getInt(dataAt + 4)));
                int ms = tv.settings.getInt("reverse.audioChunkMs", 20);
                int chunk = rate * channels * (bits / 8) * ms / 1000;
                long pts = 0;
                int at = 0;
                while (!ended) {
                    while (!audioOn && !ended) Thread.sleep(20);
                    if (ended) return;
                    byte[] part = new byte[chunk];
                    for (int i = 0; i < chunk; i++, at = (at + 1) % pcm.length) part[i] = pcm[at];
                    audio.send(concat((pts + ".").getBytes(StandardCharsets.US_ASCII), part));
                    pts += ms * 1000L;
                    Thread.sleep(ms);
                }
            } catch (Exception e) {
                if (!ended) fail(e);
            }
        }

        void sendVideoText(String msg) {
            Client v = video;
            if (v != null && v.isOpen()) v.send(msg);
        }

        void bye() {
            Client c = control;
            if (c != null && c.isOpen()) c.send("bye");
            end();
        }

        void end() {
            ended = true;
            for (Client c : new Client[]{audio, video, control}) {
                if (c != null) c.close();
            }
        }

        private synchronized void fail(Exception e) {
            tv.log("reverse", "session failed: " + e);
            end();
        }

        /** Connects to the phone's websocket on port, retrying while its server is not up yet. */
        private Client open(int port, java.util.function.Consumer<String> onText) throws Exception {
            Exception last = null;
            for (int i = 0; i < 40 && !ended; i++) {
                Client c = new Client(new URI("ws://" + host + ":" + port + "/"), onText);
                if (c.connectBlocking()) return c;
                last = c.failure;
                Thread.sleep(250);
            }
            throw new IOException("cannot connect to " + host + ":" + port, last);
        }
    }

    private class Client extends WebSocketClient {
        private final java.util.function.Consumer<String> onText;
        Exception failure;

        Client(URI uri, java.util.function.Consumer<String> onText) {
            super(uri);
            this.onText = onText;
            setConnectionLostTimeout(0);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
            onText.accept(message);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            Session s = session;
            if (remote && s != null && this == s.control) {
                tv.log("reverse", "phone closed the control socket");
                s.end();
            }
        }

        @Override
        public void onError(Exception ex) {
            failure = ex;
        }
    }

    static class Frame {
        final byte[] data;
        final int flags;

        Frame(byte[] data, int flags) {
            this.data = data;
            this.flags = flags;
        }
    }

    /**
     * Splits an Annex-B stream into what an encoder hands out: the parameter sets together as one
     * codec-config frame (flags 2), then one frame per picture NAL unit (flags 1 for key frames).
     */
    static List<Frame> frames(byte[] es, boolean hevc) {
        List<Frame> out = new ArrayList<>();
        ByteArrayOutputStream config = new ByteArrayOutputStream();
        List<int[]> nals = new ArrayList<>();
        for (int i = 0; i + 3 <= es.length; i++) {
            if (es[i] == 0 && es[i + 1] == 0 && es[i + 2] == 1) {
                int start = (i > 0 && es[i - 1] == 0) ? i - 1 : i;
                nals.add(new int[]{start, i + 3});
                i += 2;
            }
        }
        // other units (SEI, delimiters) go out with the picture that follows them
        ByteArrayOutputStream prefix = new ByteArrayOutputStream();
        for (int n = 0; n < nals.size(); n++) {
            int start = nals.get(n)[0], payload = nals.get(n)[1];
            int end = n + 1 < nals.size() ? nals.get(n + 1)[0] : es.length;
            if (payload >= es.length) break;
            int type = hevc ? (es[payload] >> 1) & 0x3f : es[payload] & 0x1f;
            boolean isConfig = hevc ? type >= 32 && type <= 34 : type == 7 || type == 8;
            boolean isKey = hevc ? type >= 16 && type <= 21 : type == 5;
            boolean isPicture = hevc ? type < 32 : type >= 1 && type <= 5;
            if (isConfig) {
                config.write(es, start, end - start);
            } else if (isPicture) {
                if (config.size() > 0) {
                    out.add(new Frame(config.toByteArray(), 2));
                    config.reset();
                }
                prefix.write(es, start, end - start);
                out.add(new Frame(prefix.toByteArray(), isKey ? 1 : 0));
                prefix.reset();
            } else {
                prefix.write(es, start, end - start);
            }
        }
        return out;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
