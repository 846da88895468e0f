/*
 * Pushes one local picture, one video and one song from their list screens to a connected TV and
 * checks what the TV got. setUp grants storage access, installs TestMediaStore and connects the
 * TV, and each test adds one media row, opens the screens and clicks its row. assertPushed then
 * checks the success toast, the URI the TV received, that the fetched bytes equal the file under
 * external storage, and that the TV is playing. clickRow lays a list out before clicking.
 */
package com.obbetia.icast.phone.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obbetia.icast.phone.R;
import com.pelvalix.mirror.dlna.helper.TestMediaStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import standin.tv.StandInTv;
import standin.tv.UpnpRenderer;
import testsupport.TvFixture;

/**
 * Home tiles' screens push a local picture, video and song to the stand-in TV, which fetches each
 * from the phone's media server (19999) and must get the file's bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class PushLocalMediaTest {

    private TvFixture fx;
    private StandInTv tv;
    private TestMediaStore mediaStore;

    @Before
    public void setUp() throws Exception {
        // The phone is on Wi-Fi at 127.0.0.1 (the address its pushed URIs carry).
        fx = new TvFixture();
        fx.timeoutMillis = 20000;
        // WRITE_EXTERNAL_STORAGE is granted before any screen opens.
        shadowOf(fx.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mediaStore = TestMediaStore.install();
        tv = fx.connectedTv("Media", "upnp", "command");
    }

    @After
    public void tearDown() {
        fx.close();
    }

    @Test
    public void pictureFromAlbumReachesTv() throws Exception {
        // The id the store returns is the one the pushed URI must carry.
        long id = mediaStore.add("images", "beach.jpg", 40000, "Camera");
        Activity albums = Robolectric.buildActivity(AlbumListActivity.class).setup().get();
        // the first album is "所有照片"
        clickRow(albums.findViewById(R.id.recyclerview_album_list_activity), 0);
        // The album row click only records the next activity; its intent, with the album name,
        // builds PictureListActivity.
        Intent open = shadowOf(albums).getNextStartedActivity();
        assertEquals("所有照片", open.getStringExtra("albume_name"));
        Activity pictures = Robolectric.buildActivity(PictureListActivity.class, open).setup().get();
        clickRow(pictures.findViewById(R.id.recyclerview_picture_list_activity), 0);
        // The URI asked for ends in .png, while the bytes must still match the file
        // Camera/beach.jpg.
        assertPushed("/r?type=image&id=" + id + ".png", "Camera/beach.jpg");
    }

    @Test
    public void videoReachesTv() throws Exception {
        long id = mediaStore.add("video", "trip.mp4", 300000, null);
        Activity videos = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        RecyclerView list = videos.findViewById(R.id.local_video_list_recyclerview_activity);
        // The list fills after the screen is set up, so the test waits for one item before
        // clicking.
        fx.waitUntil("1 video", () -> list.getAdapter().getItemCount() == 1);
        clickRow(list, 0);
        assertPushed("/r?type=video&id=" + id, "video/trip.mp4");
    }

    @Test
    public void musicReachesTv() throws Exception {
        long id = mediaStore.add("audio", "song.mp3", 120000, null);
        Activity music = Robolectric.buildActivity(MusicListActivity.class).setup().get();
        RecyclerView list = music.findViewById(R.id.local_music_recyclerview_activity);
        fx.waitUntil("1 song", () -> list.getAdapter().getItemCount() == 1);
        // MusicListAdapter listens on the row's inner layout
        TvFixture.laidOut(list).getChildAt(0).findViewById(R.id.item_music_rl).performClick();
        assertPushed("/r?type=audio&id=" + id, "audio/song.mp3");
    }

    /** The TV got the phone's URI, fetched the file's bytes, and the screen said so. */
    private void assertPushed(String path, String file) throws Exception {
        // waitToast returns whichever of the two messages shows first, so anything but 投屏成功 fails
        // here.
        assertEquals("投屏成功", fx.waitToast("投屏成功", "投屏失败"));
        UpnpRenderer.Push push = tv.upnp.lastPush();
        assertEquals("http://127.0.0.1:19999" + path, push.uri);
        assertArrayEquals(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), file).toPath()), push.bytes);
        assertEquals("PLAYING", tv.upnp.transportState());
    }

    private static void clickRow(View view, int row) {
        // The list is laid out first so its row views exist; a list with too few rows fails with
        // the row number rather than a null child.
        RecyclerView list = TvFixture.laidOut((RecyclerView) view);
        assertTrue("row " + row + " shown", list.getChildCount() > row);
        list.getChildAt(row).performClick();
    }
}
