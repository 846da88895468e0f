/*
 * Stand-in for the TV's family album ("全家福", package com.tianci.family.photograph) sync server on
 * websocket 21067, as FamilyPhotoSocketManager talks to it: ISINSTALLFAMILYPHOTO ->
 * ISINSTALLFAMILYPHOTO:<installed>; STARTSENDFILEMD5LIST#{"photoMd5s":[..],"videoMd5s":[..]} ->
 * STARTSNYC; SNCFAMILYPHOTO / SNCFAMILYVIDEO -> for each photo / video in the TV's family album
 * folder whose MD5 the phone lacks: FileMD5:<md5> / VideoFileMD5:<md5> (the phone echoes it),
 * binary frames [4-byte big-endian length][bytes], SENDPHOTOFILEEND / SENDVIDEOFILEEND; then
 * FAMILYPHOTOCOMPLETE#n / FAMILYVIDEOCOMPLETE#n.
 */
package standin.tv;

import com.google.gson.Gson;

import org.java_websocket.WebSocket;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class FamilyAlbumServer extends WsServer.PerConnection<FamilyAlbumServer.Sync> {

    public static final String FAMILY_APP = "com.tianci.family.photograph";
    private static final List<String> PHOTO = Arrays.asList("jpg", "jpeg", "png", "bmp", "gif", "webp");
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "mkv", "mov", "ts");

    public static class Sync {
        public boolean installedAnswer;
        public List<String> phonePhotoMd5s = new ArrayList<>();
        public List<String> phoneVideoMd5s = new ArrayList<>();
        /** "photo" or "video", once the phone asked for one */
        public String kind;
        /** names of the files sent, in order */
        public final List<String> sentFiles = new ArrayList<>();
        public int completeCount = -1;
        public String error;
        final BlockingQueue<String> echoes = new LinkedBlockingQueue<>();

        @Override
        public String toString() {
            return kind + ": sent " + sentFiles + ", complete " + completeCount + (error != null ? ", error " + error : "");
        }
    }

    public FamilyAlbumServer(StandInTv tv) {
        super(tv, "family", 21067, Sync::new);
    }

    @Override
    public void start() throws IOException {
        super.start();
        tv.log("family", "album folder " + folder());
    }

    public synchronized List<Sync> syncs() {
        return new ArrayList<>(records);
    }

    public File folder() {
        return tv.settings.file("familyAlbum", "family");
    }

    @Override
    public void text(WebSocket ws, String msg) {
        Sync s = ws.getAttachment();
        tv.log("family", "<- " + (msg.length() > 120 ? msg.substring(0, 120) + "..." : msg));
        if (msg.equals("ISINSTALLFAMILYPHOTO")) {
            s.installedAnswer = tv.settings.app(FAMILY_APP) != null;
            ws.send("ISINSTALLFAMILYPHOTO:" + s.installedAnswer);
        } else if (msg.startsWith("STARTSENDFILEMD5LIST#")) {
            Map<?, ?> lists = new Gson().fromJson(msg.substring(msg.indexOf('#') + 1), Map.class);
            s.phonePhotoMd5s = strings(lists == null ? null : lists.get("photoMd5s"));
            s.phoneVideoMd5s = strings(lists == null ? null : lists.get("videoMd5s"));
            ws.send("STARTSNYC");
        } else if (msg.equals("SNCFAMILYPHOTO") || msg.equals("SNCFAMILYVIDEO")) {
            boolean video = msg.equals("SNCFAMILYVIDEO");
            s.kind = video ? "video" : "photo";
            new Thread(() -> send(ws, s, video), "standin-family-sync").start();
        } else if (msg.startsWith("FileMD5:") || msg.startsWith("VideoFileMD5:")) {
            s.echoes.add(msg);
        }
    }

    private void send(WebSocket ws, Sync s, boolean video) {
        Set<String> phoneHas = new HashSet<>(video ? s.phoneVideoMd5s : s.phonePhotoMd5s);
        int chunk = tv.settings.getInt("family.chunkBytes", 16384);
        int count = 0;
        try {
            for (File f : files(video)) {
                byte[] bytes = Files.readAllBytes(f.toPath());
                String md5 = md5(bytes);
                if (phoneHas.contains(md5)) continue;
                String header = (video ? "VideoFileMD5:" : "FileMD5:") + md5;
                ws.send(header);
                // the phone opens its output file, then echoes the header
                String echo = s.echoes.poll(10, TimeUnit.SECONDS);
                if (!header.equals(echo)) {
                    s.error = "no echo for " + header;
                    tv.log("family", s.error);
                    return;
                }
                for (int off = 0; off < bytes.length; off += chunk) {
                    int n = Math.min(chunk, bytes.length - off);
                    ByteBuffer frame = ByteBuffer.allocate(4 + n);
                    frame.putInt(n).put(bytes, off, n).flip();
                    ws.send(frame);
                }
                ws.send(video ? "SENDVIDEOFILEEND" : "SENDPHOTOFILEEND");
                synchronized (this) {
                    s.sentFiles.add(f.getName());
                }
                count++;
            }
            ws.send((video ? "FAMILYVIDEOCOMPLETE#" : "FAMILYPHOTOCOMPLETE#") + count);
            s.completeCount = count;
            tv.log("family", "sync done: " + s);
        } catch (Exception e) {
            s.error = e.toString();
            tv.log("family", "sync failed: " + e);
        }
    }

    /** The album's photos or videos, by file name. */
    public List<File> files(boolean video) {
        List<File> out = new ArrayList<>();
        File[] all = folder() == null ? null : folder().listFiles();
        if (all == null) return out;
        Arrays.sort(all);
        for (File f : all) {
            String name = f.getName().toLowerCase(Locale.ROOT);
            String ext = name.substring(name.lastIndexOf('.') + 1);
            if (f.isFile() && (video ? VIDEO : PHOTO).contains(ext)) out.add(f);
        }
        return out;
    }

    private static List<String> strings(Object list) {
        List<String> out = new ArrayList<>();
        if (list instanceof List) {
            for (Object o : (List<?>) list) if (o != null) out.add(o.toString());
        }
        return out;
    }

    static String md5(byte[] bytes) throws NoSuchAlgorithmException {
        return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes));
    }
}
