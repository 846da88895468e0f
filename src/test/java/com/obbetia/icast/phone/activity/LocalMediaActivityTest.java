/*
 * Drives LocalMediaActivity under Robolectric against media rows put into TestMediaStore, with
 * TvFixture supplying the app, the TV side and the waits. setUp builds both before each test and
 * tearDown closes the fixture. open() builds the screen and lets queued work run, and tab()
 * switches pages by their radio buttons. One test counts each tab's list. The other selects three
 * photos, uploads them and opens the zip the TV saved to compare every entry with the file on the
 * phone.
 */
package com.obbetia.icast.phone.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.fragment.PictureListFragment;
import com.obbetia.icast.phone.view.LoadingDialog;
import com.pelvalix.mirror.dlna.helper.TestMediaStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import standin.tv.StandInTv;
import standin.tv.ZipReceiver;
import testsupport.TvFixture;

/** The older local media screen: three tabs of the phone's media, and several photos pushed as a zip. */
@RunWith(RobolectricTestRunner.class)
public class LocalMediaActivityTest {

    TvFixture fx;
    TestMediaStore media;

    @Before
    public void setUp() throws Exception {
        fx = new TvFixture();
        media = TestMediaStore.install();
    }

    @After
    public void tearDown() {
        fx.close();
    }

    /**
     * Builds, starts and resumes the activity, then idles the fixture so work queued during setup
     * runs before the caller looks at any view.
     */
    private LocalMediaActivity open() {
        LocalMediaActivity activity = Robolectric.buildActivity(LocalMediaActivity.class).setup().get();
        fx.idle();
        return activity;
    }

    /** The list on the page shown after the given tab is checked. */
    private RecyclerView tab(LocalMediaActivity activity, int radio, int list) {
        // The click switches the pager and idling lets the page change and layout run; the isShown
        // check fails the test if the tab's list did not become the visible one.
        activity.findViewById(radio).performClick();
        fx.idle();
        RecyclerView view = activity.findViewById(list);
        assertTrue(view.isShown());
        return view;
    }

    @Test
    public void threeTabsListThePhonesMedia() throws Exception {
        media.add("video", "trip.mp4", 3000, null);
        media.add("images", "beach.jpg", 2000, "Camera");
        media.add("images", "hill.jpg", 2000, "Camera");
        media.add("audio", "song.mp3", 1000, null);
        media.add("audio", "tune.mp3", 1000, null);
        media.add("audio", "hymn.mp3", 1000, null);
        fx.startApp();
        LocalMediaActivity activity = open();

        // Videos and songs are awaited with waitUntil, while the picture count is checked right
        // after the tab switch, so only those two lists may fill in later.
        RecyclerView videos = tab(activity, R.id.radio1, R.id.local_video_list_recyclerview);
        fx.waitUntil("1 video", () -> videos.getAdapter().getItemCount() == 1);
        RecyclerView pictures = tab(activity, R.id.radio2, R.id.local_picture_recyclerview);
        assertEquals(2, pictures.getAdapter().getItemCount());
        RecyclerView songs = tab(activity, R.id.radio3, R.id.local_music_recyclerview);
        fx.waitUntil("3 songs", () -> songs.getAdapter().getItemCount() == 3);
        // Pager pages count from zero, so checking the third tab, radio3, leaves page 2 current.
        assertEquals(2, activity.mViewPager.getCurrentItem());
    }

    @Test
    public void severalPhotosReachTheTvAsOneZip() throws Exception {
        // their zip goes in several 1024-byte frames, the last one shorter
        String[] names = {"a.jpg", "b.jpg", "c.jpg"};
        int[] sizes = {30000, 5000, 700};
        for (int i = 0; i < names.length; i++) {
            media.add("images", names[i], sizes[i], "Camera");
        }
        StandInTv tv = fx.connectedTv("Photos", "upnp", "command", "zip");
        LocalMediaActivity activity = open();
        RecyclerView pictures = tab(activity, R.id.radio2, R.id.local_picture_recyclerview);
        // Rows 0 to 2 hold a, b and c in the order they were added; idling after each click lets
        // that selection be handled before the next one.
        for (int i = 0; i < names.length; i++) {
            pictures.getChildAt(i).performClick();
            fx.idle();
        }
        activity.findViewById(R.id.upload_local_picture_list).performClick();
        // Page 1 of the pager adapter is the picture fragment; its task's LoadingDialog must be up
        // while the zip is sent and gone once the TV has the file.
        LoadingDialog dialog = ((PictureListFragment) activity.mAdapter.getItem(1)).mPictureListTask.dialog;
        assertTrue(dialog.isShowing());

        // Both parts must hold: an upload is listed and its file is set, so the zip is opened only
        // after the TV has written it.
        fx.waitUntil("zip saved by the TV", () -> !tv.zip.uploads().isEmpty() && tv.zip.uploads().get(0).file != null);
        fx.waitUntil("dialog closed", () -> !dialog.isShowing());
        ZipReceiver.Upload upload = tv.zip.uploads().get(0);
        // Equal counts mean every byte the upload announced actually arrived.
        assertEquals(upload.announcedLength, upload.bytesReceived);
        // Entries are keyed by name so they can be matched to the photo files whatever their order
        // in the zip.
        Map<String, byte[]> entries = new HashMap<>();
        try (ZipFile zip = new ZipFile(upload.file)) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                entries.put(e.getName(), zip.getInputStream(e).readAllBytes());
            }
        }
        // Three entries for three photos: a missing or extra entry fails here, before the byte
        // comparison.
        assertEquals(names.length, entries.size());
        for (String name : names) {
            File photo = new File(Environment.getExternalStorageDirectory(), "Camera/" + name);
            assertArrayEquals(name, Files.readAllBytes(photo.toPath()), entries.get(name));
        }
    }
}
