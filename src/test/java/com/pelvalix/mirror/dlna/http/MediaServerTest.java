/*
 * Starts DLNAService under Robolectric and requests media from the HTTP server it runs on port
 * 19999 over a real loopback connection, checking status codes, headers and bodies. setUp installs
 * a TestMediaStore before the service is created, so ids added through that store are what the
 * requests name. tearDown destroys the service after each test.
 */
package com.pelvalix.mirror.dlna.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.pelvalix.mirror.dlna.helper.TestMediaStore;
import com.pelvalix.mirror.dlna.services.DLNAService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The phone's media server as DLNAService runs it on 19999, asked the way a TV asks for a pushed
 * video: by MediaStore id, with Range.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaServerTest {

    private ServiceController<DLNAService> service;
    private TestMediaStore mediaStore;

    @Before
    public void setUp() {
        mediaStore = TestMediaStore.install();
        service = Robolectric.buildService(DLNAService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    @Test
    public void rangeGetsItsSliceAndPastTheEndIsRefused() throws Exception {
        // add returns the id the request uses. The test then reads the 5000-byte file at
        // video/clip.mp4 under external storage, so the expected bytes come from disk and not from
        // add.
        long id = mediaStore.add("video", "clip.mp4", 5000, null);
        byte[] file = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "video/clip.mp4").toPath());

        // The inclusive range 1000-1999 is 1000 bytes, so the body must equal file[1000..2000),
        // and Content-Range names the total length, 5000.
        HttpURLConnection c = open("/r?type=video&id=" + id, "bytes=1000-1999");
        assertEquals(206, c.getResponseCode());
        assertEquals("bytes 1000-1999/5000", c.getHeaderField("Content-Range"));
        assertEquals("video/mp4", c.getContentType());
        assertArrayEquals(Arrays.copyOfRange(file, 1000, 2000), read(c.getInputStream()));

        // The first byte asked for is 5000, one past the last index 4999, so the range cannot be
        // met and the answer is 416.
        c = open("/r?type=video&id=" + id, "bytes=5000-");
        assertEquals(416, c.getResponseCode());
        assertEquals("bytes 0-0/5000", c.getHeaderField("Content-Range"));
    }

    @Test
    public void badPathIs400AndIdsOutsideMediaStoreTakeTheirSlot() throws Exception {
        assertEquals(400, open("/x", null).getResponseCode());
        // /s looks the id up in DMSStore, which holds nothing
        assertEquals(404, open("/s?id=1", null).getResponseCode());
        // image id 5 is in no MediaStore row: 5 % 4 takes the second slot picture
        Files.write(new File(Environment.getExternalStorageDirectory(), "image_2.jpg").toPath(), new byte[]{1, 2, 3});
        // The id carries a .png suffix, yet the 200 with image_2.jpg's three bytes shows that the
        // type and slot decide which file is sent.
        HttpURLConnection c = open("/r?type=image&id=5.png", null);
        assertEquals(200, c.getResponseCode());
        assertArrayEquals(new byte[]{1, 2, 3}, read(c.getInputStream()));
    }

    /**
     * Only builds the connection. getResponseCode or getInputStream sends the request. A null
     * range sends no Range header.
     */
    private static HttpURLConnection open(String path, String range) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:19999" + path).openConnection();
        if (range != null) {
            c.setRequestProperty("Range", range);
        }
        return c;
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies until read returns -1 at end of stream, then closes the stream, so the caller
        // gets the whole body.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
