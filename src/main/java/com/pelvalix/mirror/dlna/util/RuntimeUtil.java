/*
 * Tells whether a host answers ping by running the system ping command as a child process and
 * checking how it exits.
 */
package com.pelvalix.mirror.dlna.util;

import java.io.IOException;
import java.io.InputStream;

public class RuntimeUtil {

    /**
     * Runs the system "ping -c count ip" and waits for it to end, so it must not run on the UI
     * thread. Returns 1 when the address answered, 0 when it did not (or the name does not
     * resolve, or ping could not be run).
     */
    public static int pingResult(int count, String ip) {
        try {
            // Because the arguments are passed as an array, ping runs without a shell and the ip
            // text is neither split nor interpreted.
            Process process = Runtime.getRuntime().exec(new String[]{"ping", "-c", String.valueOf(count), ip});
            // The output is read and dropped, so ping never stalls on a full pipe.
            InputStream in = process.getInputStream();
            byte[] buffer = new byte[1024];
            while (in.read(buffer) != -1) {
            }
            in.close();
            // ping exits with 0 only when at least one reply came back.
            return process.waitFor() == 0 ? 1 : 0;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it; the method then reports
            // 0.
            Thread.currentThread().interrupt();
        }
        // Reached after either exception, so any failure counts as no answer.
        return 0;
    }
}
