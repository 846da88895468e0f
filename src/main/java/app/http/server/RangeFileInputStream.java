/*
 * FileInputStream whose available() returns the length given at construction, cast to int, rather
 * than the bytes remaining; the request handler argument is not stored.
 */
package app.http.server;

import com.pelvalix.mirror.dlna.http.DlnaRequestHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class RangeFileInputStream extends FileInputStream {
    public final long length;

    public RangeFileInputStream(DlnaRequestHandler dlnaRequestHandler, File file, long length) throws FileNotFoundException {
        super(file);
        this.length = length;
    }

    @Override
    public int available() {
        return (int) this.length;
    }
}
