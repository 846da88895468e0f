package com.pelvalix.mirror.dlna.bean;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * What a renderer is handed when a local video or song is pushed: the address on the phone's own
 * server (port 19999) and the DIDL-Lite item describing it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoAudioDataTest {

    private static final String DIDL = "urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/";
    private static final String UPNP = "urn:schemas-upnp-org:metadata-1-0/upnp/";
    private static final String DC = "http://purl.org/dc/elements/1.1/";

    @Test
    public void videoIsAVideoItemServedByThePhone() throws Exception {
        VideoData video = new VideoData(true);
        video.id = 42;
        video.parentID = 7;
        video.tittle = "Holiday";
        video.size = 1234;
        video.url = "/sdcard/DCIM/holiday.mp4";

        String uri = video.getURI("127.0.0.1");
        assertEquals("http://127.0.0.1:19999/r?type=video&id=42", uri);

        Element item = item(video.getMediaData(uri));
        assertEquals("42", item.getAttribute("id"));
        assertEquals("7", item.getAttribute("parentID"));
        assertEquals("Holiday", text(item, DC, "title"));
        assertEquals("object.item.videoItem", text(item, UPNP, "class"));
        Element res = (Element) item.getElementsByTagNameNS(DIDL, "res").item(0);
        assertEquals("http-get:*:video/mp4:*", res.getAttribute("protocolInfo"));
        assertEquals("1234", res.getAttribute("size"));
    }

    @Test
    public void songIsAMusicTrackServedByThePhone() throws Exception {
        AudioData song = new AudioData();
        song.id = 5;
        song.parentID = 3;
        song.tittle = "Song";
        song.size = 99;
        song.url = "/sdcard/Music/song.flac";

        String uri = song.getURI("127.0.0.1");
        assertEquals("http://127.0.0.1:19999/r?type=audio&id=5", uri);

        Element item = item(song.getMediaData(uri));
        assertEquals("5", item.getAttribute("id"));
        assertEquals("Song", text(item, DC, "title"));
        assertEquals("object.item.audioItem.musicTrack", text(item, UPNP, "class"));
        Element res = (Element) item.getElementsByTagNameNS(DIDL, "res").item(0);
        assertEquals("http-get:*:audio/flac:*", res.getAttribute("protocolInfo"));
        assertEquals("99", res.getAttribute("size"));
    }

    @Test
    public void videoGoesThroughAParcelWhole() {
        // The family video list hands the chosen video to its detail screen in an Intent.
        VideoData video = new VideoData(true);
        video.id = 42;
        video.parentID = 7;
        video.tittle = "Holiday";
        video.size = 1234;
        video.duration = 60000;
        video.resolution = "1920x1080";
        video.url = "/sdcard/DCIM/holiday.mp4";
        video.thumbnailPath = "/sdcard/DCIM/.thumbnails/42.jpg";

        Parcel parcel = Parcel.obtain();
        video.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        VideoData back = VideoData.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(42, back.id);
        assertEquals(7, back.parentID);
        assertEquals("Holiday", back.tittle);
        assertEquals(1234, back.size);
        assertEquals(60000, back.duration);
        assertEquals("1920x1080", back.resolution);
        assertEquals("/sdcard/DCIM/holiday.mp4", back.url);
        assertEquals("/sdcard/DCIM/.thumbnails/42.jpg", back.thumbnailPath);
    }

    private static Element item(String didl) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element root = factory.newDocumentBuilder()
                .parse(new ByteArrayInputStream(didl.getBytes(StandardCharsets.UTF_8)))
                .getDocumentElement();
        assertEquals("DIDL-Lite", root.getLocalName());
        return (Element) root.getElementsByTagNameNS(DIDL, "item").item(0);
    }

    private static String text(Element item, String namespace, String name) {
        return item.getElementsByTagNameNS(namespace, name).item(0).getTextContent();
    }
}
