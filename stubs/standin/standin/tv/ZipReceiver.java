/*
 * Stand-in for the TV's file receiver on websocket 21069 that FileUpLoadClient uploads the zipped
 * photos to: the length as text, the TV answers FILELENGTHEND, then binary frames. The TV keeps the
 * announced number of bytes as a file in its upload folder (setting uploadDir) and records how many
 * bytes arrived in all.
 */
package standin.tv;

import org.java_websocket.WebSocket;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ZipReceiver extends WsServer.PerConnection<ZipReceiver.Upload> {

    public static class Upload {
        public long announcedLength = -1;
        public long bytesReceived;
        public int frames;
        /** the first announcedLength bytes, saved when they are all in or when the phone closes */
        public File file;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();

        @Override
        public String toString() {
            return "announced " + announcedLength + ", received " + bytesReceived + " in " + frames + " frames -> " + file;
        }
    }

    public ZipReceiver(StandInTv tv) {
        super(tv, "zip", 21069, Upload::new);
    }

    public synchronized List<Upload> uploads() {
        return new ArrayList<>(records);
    }

    @Override
    public synchronized void text(WebSocket ws, String msg) {
        Upload u = ws.getAttachment();
        try {
            u.announcedLength = Long.parseLong(msg.trim());
        } catch (NumberFormatException e) {
            tv.log("zip", "not a length: " + msg);
            return;
        }
        ws.send("FILELENGTHEND");
    }

    @Override
    public synchronized void binary(WebSocket ws, ByteBuffer data) {
        Upload u = ws.getAttachment();
        u.frames++;
        u.bytesReceived += data.remaining();
        int keep = (int) Math.max(0, Math.min(data.remaining(), u.announcedLength - u.data.size()));
        byte[] b = new byte[keep];
        data.duplicate().get(b);
        u.data.write(b, 0, keep);
        if (u.file == null && u.data.size() == u.announcedLength) save(u);
    }

    @Override
    public synchronized void closed(WebSocket ws) {
        Upload u = ws.getAttachment();
        if (u != null && u.file == null && u.announcedLength >= 0) save(u);
    }

    private void save(Upload u) {
        try {
            File dir = tv.settings.file("uploadDir", "");
            if (dir == null) dir = new File(System.getProperty("java.io.tmpdir"), "standin-tv-" + tv.address + "/uploads");
            dir.mkdirs();
            u.file = new File(dir, "upload-" + System.currentTimeMillis() + "-" + records.indexOf(u) + ".zip");
            Files.write(u.file.toPath(), u.data.toByteArray());
            tv.log("zip", "saved " + u);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
