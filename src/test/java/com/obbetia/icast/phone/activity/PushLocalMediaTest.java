package com.obbetia.icast.phone.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.adapter.VideoListAdapter;
import com.pelvalix.mirror.dlna.bean.DeviceInfo;
import com.pelvalix.mirror.dlna.helper.TestMediaStore;
import com.pelvalix.mirror.dlna.manager.DLNASocketManager;
import com.pelvalix.mirror.dlna.manager.DeviceControllerManager;
import com.pelvalix.mirror.dlna.services.DLNAService;
import com.pelvalix.mirror.dlna.services.MainService;
import com.pelvalix.mirror.dlna.services.SkyUpnpService;

import org.jupnp.UpnpService;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.RemoteDeviceIdentity;
import org.jupnp.model.types.UDN;
import org.jupnp.protocol.RetrieveRemoteDescriptors;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.tv.StandInTv;
import standin.tv.TvSettings;
import standin.tv.UpnpRenderer;

/**
 * Home tiles' screens push a local picture, video and song to the stand-in TV, which fetches each
 * from the phone's media server (19999) and must get the file's bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class PushLocalMediaTest {

    private StandInTv tv;
    private TestMediaStore mediaStore;
    private ServiceController<SkyUpnpService> upnp;
    private ServiceController<MainService> main;
    private ServiceController<DLNAService> dlna;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The phone is on Wi-Fi at 127.0.0.1 (the address its pushed URIs carry).
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setSSID("\"StandIn\"");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mediaStore = TestMediaStore.install();
        tv = new StandInTv("127.0.0.1", TvSettings.loadDefault()).start("upnp", "command");

        // Minimal "stand-in TV found and connected" (issue 10 writes the shared helper): the app's
        // services, built here because Robolectric's bindService creates none; the TV announced to
        // jupnp (no SSDP here); the listed device chosen as the device list does.
        DLNASocketManager.instance = null;
        DeviceControllerManager.instance = null;
        upnp = Robolectric.buildService(SkyUpnpService.class).create();
        bindable(app, SkyUpnpService.class, upnp.get().onBind(null));
        main = Robolectric.buildService(MainService.class).create();
        bindable(app, MainService.class, main.get().onBind(null));
        dlna = Robolectric.buildService(DLNAService.class).create();
        bindable(app, DLNAService.class, dlna.get().onBind(null));
        DeviceControllerManager.getInstance().init(app);
        waitFor(() -> DLNASocketManager.getInstance().iService != null);
        UpnpService upnpService = DLNASocketManager.getInstance().iService.getUpnpService().get();
        upnpService.getConfiguration().getAsyncProtocolExecutor().execute(new RetrieveRemoteDescriptors(upnpService,
                new RemoteDevice(new RemoteDeviceIdentity(UDN.valueOf(tv.upnp.udn), 1800, new URL(tv.upnp.descriptionUrl()), null,
                        InetAddress.getByName("127.0.0.1")))));
        waitFor(() -> !DeviceControllerManager.getInstance().getDeviceList().isEmpty());
        DeviceInfo device = DeviceControllerManager.getInstance().getDeviceList().get(0);
        DeviceControllerManager.getInstance().setConnectDevice(device);
        assertNotNull(DeviceControllerManager.getInstance().getConnectDevice());
    }

    @After
    public void tearDown() {
        DeviceControllerManager.getInstance().destroy();
        dlna.destroy();
        main.destroy();
        upnp.destroy();
        tv.stop();
    }

    @Test
    public void pictureFromAlbumReachesTv() throws Exception {
        long id = mediaStore.add("images", "beach.jpg", 40000, "Camera");
        Activity albums = Robolectric.buildActivity(AlbumListActivity.class).setup().get();
        // the first album is "所有照片"
        clickRow(albums.findViewById(R.id.recyclerview_album_list_activity), 0);
        Intent open = shadowOf(albums).getNextStartedActivity();
        assertEquals("所有照片", open.getStringExtra("albume_name"));
        Activity pictures = Robolectric.buildActivity(PictureListActivity.class, open).setup().get();
        clickRow(pictures.findViewById(R.id.recyclerview_picture_list_activity), 0);
        assertPushed("/r?type=image&id=" + id + ".png", "Camera/beach.jpg");
    }

    @Test
    public void videoReachesTv() throws Exception {
        long id = mediaStore.add("video", "trip.mp4", 300000, null);
        Activity videos = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        RecyclerView list = videos.findViewById(R.id.local_video_list_recyclerview_activity);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        clickRow(list, 0);
        assertPushed("/r?type=video&id=" + id, "video/trip.mp4");
        // the played video's position, asked as VideoListAdapter asks (nothing in the app calls it yet)
        VideoListAdapter.getPositionInfo();
        waitFor(() -> tv.upnp.actions().contains("GetPositionInfo"));
    }

    @Test
    public void musicReachesTv() throws Exception {
        long id = mediaStore.add("audio", "song.mp3", 120000, null);
        Activity music = Robolectric.buildActivity(MusicListActivity.class).setup().get();
        RecyclerView list = music.findViewById(R.id.local_music_recyclerview_activity);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // MusicListAdapter listens on the row's inner layout
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.item_music_rl).performClick();
        assertPushed("/r?type=audio&id=" + id, "audio/song.mp3");
    }

    /** The TV got the phone's URI, fetched the file's bytes, and the screen said so. */
    private void assertPushed(String path, String file) throws Exception {
        waitFor(() -> "投屏成功".equals(toastText()) || "投屏失败".equals(toastText()));
        assertEquals("投屏成功", toastText());
        UpnpRenderer.Push push = tv.upnp.lastPush();
        assertEquals("http://127.0.0.1:19999" + path, push.uri);
        assertArrayEquals(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), file).toPath()), push.bytes);
        assertEquals("PLAYING", tv.upnp.transportState());
    }

    private static void clickRow(View view, int row) {
        RecyclerView list = (RecyclerView) view;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertTrue("row " + row + " shown", list.getChildCount() > row);
        list.getChildAt(row).performClick();
    }

    private static void bindable(Application app, Class<?> service, android.os.IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service), new ComponentName(app, service), binder);
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : firstText(toast.getView());
    }

    private static String firstText(View v) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            return ((TextView) v).getText().toString();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = firstText(((ViewGroup) v).getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
