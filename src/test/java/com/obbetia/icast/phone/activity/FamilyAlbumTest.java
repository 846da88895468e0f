package com.obbetia.icast.phone.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TvFixture.laidOut;
import static testsupport.TvFixture.toastText;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.fragment.HomePageFragment;
import com.obbetia.icast.phone.socket.FamilyPhotoSocketManager;
import com.pelvalix.mirror.dlna.helper.TestMediaStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import standin.tv.FamilyAlbumServer;
import standin.tv.StandInTv;
import standin.tv.UpnpRenderer;
import testsupport.TvFixture;

/**
 * Family album: the home tile opens the sync screen, which copies the TV's family photos and
 * videos to DCIM/Camera/family_photos and family_video (only what the phone lacks), lists them,
 * and pushes one back to the TV from its detail screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyAlbumTest {

    /**
     * The phone's MediaStore: a row inserted with only its path gets the name, album (folder) and
     * size the system's media provider derives from the file.
     */
    public static class MediaStore extends TestMediaStore {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Rows must carry _data, and every other column is derived from that file. The file
            // must already exist for _size to be its real length, since File.length gives 0 for a
            // missing file.
            File f = new File(values.getAsString("_data"));
            values.put("_display_name", f.getName());
            // The regex drops only the last extension: photo1.jpg gives photo1, a.b.jpg gives a.b,
            // and a name without a dot is kept whole.
            values.put("title", f.getName().replaceFirst("\\.[^.]*$", ""));
            values.put("bucket_display_name", f.getParentFile().getName());
            // The bucket id is the hash of the lowercased folder path, so files in one folder
            // share an album whatever the case of the path.
            values.put("bucket_id", f.getParent().toLowerCase().hashCode());
            values.put("_size", f.length());
            values.put("date_added", System.currentTimeMillis() / 1000);
            return super.insert(uri, values);
        }
    }

    TvFixture fx;
    StandInTv tv;

    @Before
    public void setUp() throws Exception {
        // A static singleton survives between tests in one JVM, so the previous test's instance is
        // cleared first.
        FamilyPhotoSocketManager.instance = null;
        fx = new TvFixture();
        tv = fx.startTv("Family", "upnp", "command", "family");
        fx.startApp();
        // Granted up front so that saving under DCIM meets no permission prompt.
        shadowOf(fx.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Routes the app's inserts and queries on the media authority to the MediaStore above.
        Robolectric.setupContentProvider(MediaStore.class, "media");
        // Every media file reports a 3000 ms duration and no preparation delay, so video previews
        // prepare at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @After
    public void tearDown() {
        FamilyPhotoSocketManager.getInstance().release();
        fx.close();
    }

    @Test
    public void homeTileSyncsPhotosAndVideosOnceAndListsThem() throws Exception {
        SyncFamilyAlbumActivity sync = openFromHomeTile();
        // the screen asks the TV to open its family photo server
        fx.waitUntil("FamilyPhotoServer key", () -> tv.command.familyPhotoServerRequests() == 1);

        // photos: the TV sends both, byte for byte, and the screen previews them
        importAndWait(sync.mImgInput, () -> sync.dialog, "全家福照片已导入2张");
        // Sorted MD5 lists compare content regardless of file names or listing order.
        assertEquals(md5s(tv.family.files(false)), md5s(files("family_photos")));
        // Two photos fill the second preview slot and leave the third hidden.
        assertEquals(View.VISIBLE, sync.mImgPicture2.getVisibility());
        assertEquals(View.GONE, sync.mImgPicture3.getVisibility());

        // videos
        importVideos(sync);
        assertEquals(md5s(tv.family.files(true)), md5s(files("family_video")));
        fx.waitUntil("video preview", () -> sync.mllVideoContainer.getVisibility() == View.VISIBLE);

        // the lists behind "more", whose import buttons sync again: the phone names what it has
        // and the TV sends nothing new
        sync.mTxtPictureMore.performClick();
        FamilyPictureListActivity pictures = Robolectric.buildActivity(FamilyPictureListActivity.class,
                shadowOf(sync).getNextStartedActivity()).setup().get();
        assertEquals(2, laidOut(pictures.recyclerView).getChildCount());
        assertEquals("全家福照片导入（2)", pictures.mTxtTitle.getText().toString());
        // This is the second photo sync. The phone reports the photos it has, so the TV has
        // nothing new to send.
        importAndWait(pictures.mTxtInput, () -> pictures.dialog, "没有可导入的全家福照片");
        assertEquals(2, laidOut(pictures.recyclerView).getChildCount());

        sync.mTxtVideoMore.performClick();
        FamilyVideoListActivity videos = Robolectric.buildActivity(FamilyVideoListActivity.class,
                shadowOf(sync).getNextStartedActivity()).setup().get();
        // The video list fills asynchronously, hence the wait before counting rows.
        fx.waitUntil("video list", () -> videos.videoListAdapter.getItemCount() == 1);
        assertEquals(1, laidOut(videos.recyclerView).getChildCount());
        assertEquals("全家福录像导入（1)", videos.mTxtTitle.getText().toString());
        importAndWait(videos.mTxtInput, () -> videos.dialog, "没有可导入的全家福录像");

        // Syncs are recorded in tap order: 0 is the first photo import, 1 the first video import,
        // 2 the photo list's import and 3 the video list's import.
        List<FamilyAlbumServer.Sync> syncs = tv.family.syncs();
        assertEquals(List.of("photo1.jpg", "photo2.jpg"), syncs.get(0).sentFiles);
        assertEquals(List.of("video1.mp4"), syncs.get(1).sentFiles);
        // The repeat syncs carry the phone's MD5s, two photos and one video, and get no files
        // back.
        assertEquals(2, syncs.get(2).phonePhotoMd5s.size());
        assertEquals(List.of(), syncs.get(2).sentFiles);
        assertEquals(1, syncs.get(3).phoneVideoMd5s.size());
        assertEquals(List.of(), syncs.get(3).sentFiles);
        // Counts after the repeat syncs are unchanged, so nothing was written twice.
        assertEquals(2, files("family_photos").size());
        assertEquals(1, files("family_video").size());
        // each received file's stream was closed
        assertEquals(List.of(), openFiles("/Camera/family_"));
    }

    @Test
    public void detailScreensPushPhotoAndVideoToTv() throws Exception {
        // Connects directly instead of through the home tile. It then imports both kinds so the
        // lists have items to push.
        fx.connect(tv);
        SyncFamilyAlbumActivity sync = Robolectric.buildActivity(SyncFamilyAlbumActivity.class).setup().get();
        importAndWait(sync.mImgInput, () -> sync.dialog, "全家福照片已导入2张");
        importVideos(sync);

        FamilyPictureListActivity pictures = Robolectric.buildActivity(FamilyPictureListActivity.class).setup().get();
        // Opens the second photo. assertPushed checks that the TV received that exact file's
        // bytes.
        laidOut(pictures.recyclerView).getChildAt(1).performClick();
        Activity photo = Robolectric.buildActivity(FamilyPictureListDetailActivity.class,
                shadowOf(pictures).getNextStartedActivity()).setup().get();
        photo.findViewById(R.id.txt_to_cast_family_picture_list_detail_activity).performClick();
        assertPushed(pictures.imageDatas.get(1).data);

        FamilyVideoListActivity videos = Robolectric.buildActivity(FamilyVideoListActivity.class).setup().get();
        fx.waitUntil("video list", () -> videos.videoListAdapter.getItemCount() == 1);
        laidOut(videos.recyclerView).getChildAt(0).performClick();
        Activity video = Robolectric.buildActivity(FamilyVideoListDetailActivity.class,
                shadowOf(videos).getNextStartedActivity()).setup().get();
        video.findViewById(R.id.txt_to_cast_family_video_list_detail_activity).performClick();
        assertPushed(videos.videoDatas.get(0).url);
    }

    @Test
    public void tvWithoutFamilyPhotoAppSaysSo() throws Exception {
        // Without the family app on the TV, the import must stop before any sync or file.
        tv.settings.removeApp(FamilyAlbumServer.FAMILY_APP);
        fx.connect(tv);
        SyncFamilyAlbumActivity sync = Robolectric.buildActivity(SyncFamilyAlbumActivity.class).setup().get();
        sync.mImgInput.performClick();
        fx.waitToast("此电视不支持该功能");
        // The button is left enabled, and neither a sync nor a file appears.
        assertTrue(sync.mImgInput.isEnabled());
        assertTrue(tv.family.syncs().isEmpty());
        assertEquals(0, files("family_photos").size());
    }

    /** Home screen: pick the TV in the device list, then tap the family album tile. */
    private SyncFamilyAlbumActivity openFromHomeTile() throws Exception {
        HomePageFragment page = fx.homeTab(R.id.radio_button_tab_1);
        fx.announce(tv);
        fx.pick(page.mRvDeviceList, tv);
        // the app list holds the family photo app: the tile lights up again
        fx.waitUntil("family tile enabled", () -> page.mLlSyncFamilyAlbum.isEnabled() && page.mTxtFamilyTitle.getAlpha() == 1.0f);
        page.mLlSyncFamilyAlbum.performClick();
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] open = new Intent[1];
        fx.waitUntil("sync screen started", () -> (open[0] = started(page.requireActivity(), SyncFamilyAlbumActivity.class)) != null);
        return Robolectric.buildActivity(SyncFamilyAlbumActivity.class, open[0]).setup().get();
    }

    /** The next activity started from screen that is of the given class, or null. */
    private static Intent started(Activity screen, Class<?> clazz) {
        // Each call consumes the next started intent. Intents of other classes are dropped, not
        // kept for later calls.
        for (Intent i; (i = shadowOf(screen).getNextStartedActivity()) != null; ) {
            // Implicit intents have no component and are skipped.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(clazz.getName())) return i;
        }
        return null;
    }

    /** The video tab, whose import button shows while the phone has no family video. */
    private void importVideos(SyncFamilyAlbumActivity sync) {
        sync.mBtnImportVideo.performClick();
        // The video tab reuses mImgInput as its import button, so the wait is for that button to
        // show again.
        fx.waitUntil("video tab", () -> sync.mImgInput.getVisibility() == View.VISIBLE);
        importAndWait(sync.mImgInput, () -> sync.dialog, "全家福录像已加载1个");
    }

    /** Taps an import button and waits for the toast that ends one sync with the TV. */
    private void importAndWait(View button, Supplier<Dialog> dialog, String toast) {
        // Waiting for one more sync as well as the toast makes sure the TV's side of this tap has
        // finished.
        int before = tv.family.syncs().size();
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // The dialog must show at the tap and be gone once the toast appears.
        assertTrue(dialog.get().isShowing());
        try {
            fx.waitUntil(toast, () -> toast.equals(toastText()) && tv.family.syncs().size() == before + 1);
        } catch (AssertionError e) {
            // On timeout the message adds the TV's recorded syncs and the current toast.
            throw new AssertionError(e.getMessage() + " (TV: " + tv.family.syncs() + ", toast: " + toastText() + ")", e);
        }
        assertFalse(dialog.get().isShowing());
        // Cleared so the next wait cannot match this toast.
        ShadowToast.reset();
    }

    private void assertPushed(String path) throws Exception {
        // waitToast waits for either text, and the result must be the first of the two.
        assertEquals("投屏成功", fx.waitToast("投屏成功", "投屏失败"));
        // The toast can appear before the TV has fetched the media, so the fetched bytes are
        // awaited separately.
        fx.waitUntil("TV fetched it", () -> tv.upnp.lastPush() != null && tv.upnp.lastPush().bytes != null);
        UpnpRenderer.Push push = tv.upnp.lastPush();
        // Byte-for-byte equality with the file the phone pushed.
        assertArrayEquals(Files.readAllBytes(new File(path).toPath()), push.bytes);
        ShadowToast.reset();
    }

    private static List<File> files(String folder) {
        // listFiles returns null for a folder that does not exist yet, which counts here as no
        // files.
        File[] all = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/" + folder).listFiles();
        List<File> out = new ArrayList<>();
        if (all != null) {
            for (File f : all) out.add(f);
        }
        return out;
    }

    /** Files this process holds open whose path contains part (Linux /proc). */
    /** Files open for writing in this process whose path contains part (readers such as image loading don't count). */
    private static List<String> openFiles(String part) throws Exception {
        List<String> out = new ArrayList<>();
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                String target = Files.readSymbolicLink(fd.toPath()).toString();
                // The second fdinfo line reads like "flags: 0100001". It holds an octal value
                // whose low two bits are the access mode: 0 read-only, 1 write-only, 2 read-write.
                String flags = Files.readAllLines(new File("/proc/self/fdinfo/" + fd.getName()).toPath()).get(1);
                // For example, 0100001 & 3 is 1, so that file counts as open for writing. 0100000
                // gives 0 and is ignored.
                boolean writing = (Integer.parseInt(flags.substring(flags.indexOf(':') + 1).trim(), 8) & 3) != 0;
                if (target.contains(part) && writing) out.add(target);
            } catch (java.io.IOException gone) {
                // closed meanwhile
            }
        }
        return out;
    }

    private static List<String> md5s(List<File> files) throws Exception {
        List<String> out = new ArrayList<>();
        for (File f : files) {
            // Signum 1 keeps the digest positive. toString(16) drops leading zeros, which is
            // harmless because both sides are formatted the same way.
            out.add(new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()))).toString(16));
        }
        // Natural-order sorting makes the result independent of the order the files were listed
        // in.
        out.sort(null);
        return out;
    }
}
