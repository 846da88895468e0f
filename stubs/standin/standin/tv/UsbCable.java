/*
 * Stand-in for the USB cable between the TV (the USB host) and the phone in accessory mode: a
 * pseudo-terminal in raw mode, held open by util-linux script. The phone end is the terminal's
 * path, opened read-write like an accessory file; the TV end is script's standard output (what
 * the phone wrote) and standard input (what the phone reads).
 */
package standin.tv;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

public class UsbCable implements Closeable {
    public final Process process;
    public final InputStream fromPhone;
    public final OutputStream toPhone;
    public final String phoneEndPath;

    public UsbCable() throws IOException {
        // raw -echo -iexten passes every byte both ways unchanged; the path is printed only after
        // that, so nothing reaches the terminal before it is raw.
        this.process = new ProcessBuilder("script", "-q", "-E", "never",
                "-c", "stty raw -echo -iexten; tty; exec sleep 3600", "/dev/null")
                .redirectError(ProcessBuilder.Redirect.DISCARD)
                .start();
        this.fromPhone = this.process.getInputStream();
        this.toPhone = this.process.getOutputStream();
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = this.fromPhone.read()) != -1 && b != '\n') {
            line.write(b);
        }
        this.phoneEndPath = line.toString("US-ASCII").trim();
        if (!this.phoneEndPath.startsWith("/dev/")) {
            close();
            throw new IOException("no terminal from script: " + this.phoneEndPath);
        }
    }

    /**
     * Unplugs: the phone's reads on its end fail from then on.
     */
    @Override
    public void close() {
        this.process.descendants().forEach(ProcessHandle::destroy);
        this.process.destroy();
        try {
            this.process.waitFor(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
