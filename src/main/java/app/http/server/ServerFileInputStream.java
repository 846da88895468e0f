/*
 * FileInputStream used by the NanoHTTPD server whose available() returns the length passed in,
 * cast to int, instead of the bytes left in the file.
 */
package app.http.server;

import com.pelvalix.mirror.dlna.http.NanoHTTPDServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ServerFileInputStream extends FileInputStream {
    public final long length;

    public ServerFileInputStream(NanoHTTPDServer nanoHTTPDServer, File file, long len) throws FileNotFoundException {
        super(file);
        length = len;
    }

    @Override
    public int available() {
        return (int) this.length;
    }
}
