/*
 * Calls DeviceControllerManager's TV commands directly against a TV that TvFixture has already
 * connected with the upnp and command services. Each test checks both the answer handed to each
 * listener and what the TV recorded. Every listener writes into the shared got map under a name,
 * with a failure stored as "error " plus its message. result(name) waits until that key appears,
 * so commands can be fired first and their answers read later in any order. The rotation test also
 * runs reverse screen on a decoder registered with ShadowMediaCodec and tears both down in a
 * finally block.
 */
package com.pelvalix.mirror.dlna.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obbetia.icast.phone.bean.AppListInfo;
import com.pelvalix.mirror.dlna.FMirror.FMirrorControlHelper;
import com.pelvalix.mirror.dlna.FMirror.FMirrorManager;
import com.pelvalix.mirror.dlna.interfaces.CheckRotationListener;
import com.pelvalix.mirror.dlna.interfaces.GetTVRotationListener;
import com.pelvalix.mirror.dlna.interfaces.IDeviceConnectListener;
import com.pelvalix.mirror.dlna.interfaces.IPushResourceCallBack;
import com.pelvalix.mirror.dlna.interfaces.IReverseScreenListener;
import com.pelvalix.mirror.dlna.interfaces.IRotationTVListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.tv.StandInTv;
import standin.tv.UpnpRenderer;
import testsupport.TvFixture;

/**
 * The TV commands of DeviceControllerManager that no screen sends, against the stand-in TV: each
 * answer reaches the listener the call was given ("error ..." when onError is called).
 */
@RunWith(RobolectricTestRunner.class)
public class TvCommandsTest {

    private TvFixture fx;
    private StandInTv tv;
    private DeviceControllerManager m;
    /**
     * Answers keyed by the name each listener was created with. A concurrent map is used because
     * listeners may be called on other threads while result() polls it.
     */
    private final Map<String, String> got = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        fx = new TvFixture();
        // connectedTv leaves m with a connected device, so every command below goes to this TV.
        tv = fx.connectedTv("Commands", "upnp", "command");
        m = DeviceControllerManager.getInstance();
    }

    @After
    public void tearDown() {
        fx.close();
    }

    @Test
    public void tvAppsAreListedCheckedShownStartedInstalledAndRemoved() throws Exception {
        m.getAppList(new IDeviceConnectListener.GetAppListListener() {
            public void onAppListResult(String result) { got.put("list", result); }
            public void onAppListResultError(Exception e) { got.put("list", "error " + e.getMessage()); }
        });
        // These calls are fired without waiting; each answer is collected later through result().
        m.isInstallAppWithPackageName(function("version"), "com.tianci.de");
        m.isStartAppShowStoreDetail(function("store"), "com.obbetia.game.plane");
        m.startTVApp(1, "com.obbetia.game.fruit", "com.obbetia.game.fruit.GameActivity", "android.intent.action.MAIN", "", transport("app"));
        m.startScreenSaver(transport("screensaver"));

        // The TypeToken carries the generic List<AppListInfo> type to Gson, which a plain class
        // literal cannot express.
        List<AppListInfo> apps = new Gson().fromJson(result("list"), new TypeToken<List<AppListInfo>>() {}.getType());
        assertEquals(5, apps.size());
        assertEquals("802000040", apps.get(0).getVersionCode());
        // The installed check answers with the app's version code, the same value the app list
        // gives for its first entry.
        assertEquals("802000040", result("version"));
        assertEquals("com.obbetia.game.plane", result("store"));
        // The store call both answers with the package name and opens that store page, which the
        // TV records.
        assertEquals(Arrays.asList("com.obbetia.game.plane"), tv.command.storePages());
        // the two starts go as `.skyact` command URIs with SetAVTransportURI
        assertEquals("ok", result("app"));
        assertEquals("ok", result("screensaver"));
        assertTrue(tv.startedApps().containsAll(Arrays.asList("com.obbetia.game.fruit", "com.coocaa.app_browser")));
        // Every push the renderer saw must be a command URI, so neither start went out as an
        // ordinary media push.
        for (UpnpRenderer.Push p : tv.upnp.pushes()) {
            assertTrue(p.uri, p.command && p.uri.startsWith("http://127.0.0.1:cmd=") && p.uri.endsWith(".skyact"));
        }
        // no listener for these: they reach the TV
        m.installApp("/sdcard/game.apk");
        m.unInstallApp("com.usbscreen");
        m.sendMobileData("mobile data");
        // settings.app returns null once the package is gone from the TV.
        fx.waitUntil("install, uninstall and mobile data at the TV", () -> tv.command.installRequests().contains("/sdcard/game.apk")
                && tv.settings.app("com.usbscreen") == null && tv.command.requests().contains("mobile data"));
    }

    @Test
    public void rotationIsReadAndTurnedAndTheTurnToldDuringReverseScreen() throws Exception {
        // the TV tells a new rotation on the reverse screen's video socket: reverse screen runs
        FMirrorControlHelper.instance = null;
        FMirrorManager.instance = null;
        // The AVC decoder consumes each input buffer whole by moving its position to its limit and
        // writes no output.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> in.position(in.limit())));
        tv.start("reverse");
        boolean[] turned = {false};
        m.setTVRotationListener(() -> turned[0] = true);
        TextureView view = new TextureView(fx.app);
        new FrameLayout(fx.app).addView(view);
        // The listener ignores errors and exit, so a failing capture shows up only as a timeout in
        // the waits below.
        m.startReverseScreenCapture(fx.app, view, new SurfaceTexture(0), 1280, 720, new IReverseScreenListener() {
            public void onError(int code, String error) { }
            public void onExit() { }
        });
        try {
            m.isRotatable(new CheckRotationListener() {
                public void onCheck(String rotation) { got.put("rotatable", rotation); }
                public void onerror(Exception e) { got.put("rotatable", "error " + e.getMessage()); }
            });
            m.getTVRotation(rotation("before"));
            // Rotatability comes back as the text "true" and the rotation in degrees: 0 before any
            // turn.
            assertEquals("true", result("rotatable"));
            assertEquals("0", result("before"));
            // The player is created asynchronously, so both its existence and its TVRotation of 0
            // are polled.
            fx.waitUntil("reverse screen showing rotation 0", () -> FMirrorControlHelper.instance.priPlayer != null
                    && FMirrorControlHelper.instance.priPlayer.TVRotation == 0);

            List<String> steps = new ArrayList<>();
            // Steps are appended in callback order: exactly "start" then "end" must arrive, with
            // no error step.
            m.sendRotationTVKey(new IRotationTVListener() {
                public void start() { steps.add("start"); }
                public void end() { steps.add("end"); }
                public void error(String error) { steps.add("error " + error); }
            });
            // turned is set by the rotation listener registered above, so this wait also requires
            // the TV to report the turn.
            fx.waitUntil("the turn ended", () -> steps.contains("end") && turned[0]);
            assertEquals(Arrays.asList("start", "end"), steps);
            m.getTVRotation(rotation("after"));
            // After one turn the TV reports 90, one quarter turn on from 0.
            assertEquals("90", result("after"));
        } finally {
            // Stopping the capture and clearing the codecs in finally keeps the decoder and the
            // running capture out of later tests, even when an assertion fails.
            m.stopReverseScreenCapture();
            fx.idle();
            ShadowMediaCodec.clearCodecs();
        }
    }

    @Test
    public void sourceFunctionsUsbAndMediaAreReadAndSetAndARefusedSourceIsAnError() throws Exception {
        m.getTVSource(source("source"));
        m.getTVFunction(function("functions"));
        m.getTVConnectedUsbDeviceId(function("usb"));
        assertEquals("HDMI1", result("source"));
        // The functions answer is compared as exact JSON text, so the order of names and the
        // spacing both matter.
        assertEquals("[\"AsyncFamilyAlbum\",\"ScreenRotation\",\"ReverseScreen\",\"Capture\"]", result("functions"));
        assertEquals("1d6b:0002", result("usb"));
        m.setTVSource("HDMI2", source("set"));
        assertEquals("HDMI2", result("set"));
        // the TV has no such input: its reply has an empty param, which the task reads as bad
        m.setTVSource("HDMI9", source("refused"));
        // A refused source reaches onSourceInfoError, whose message the listener prefixes with
        // "error ".
        assertEquals("error data abnormal", result("refused"));

        m.pushInternetVideo("http://video.example/film.mp4", new IPushResourceCallBack.IPlayCallBack() {
            public void onPlaySuccess() { got.put("video", "ok"); }
            public void onPlayFailure(Exception e) { got.put("video", "error " + e.getMessage()); }
        });
        assertEquals("ok", result("video"));
        m.getTVMediaScource(new IDeviceConnectListener.GetTvMediaSourceListener() {
            public void onMediaSource(String result) { got.put("media", result); }
            public void onMediaSourceError(Exception e) { got.put("media", "error " + e.getMessage()); }
        });
        // The media answer is JSON whose param field holds another JSON object as a string, hence
        // the double parse. It carries the video pushed above and the source set earlier.
        JSONObject playing = new JSONObject(new JSONObject(result("media")).getString("param"));
        assertEquals("http://video.example/film.mp4", playing.getString("uri"));
        assertEquals("HDMI2", playing.getString("source"));
        // the one-command link closes once the answer is in
        TvFixture.waitUntil("the media source link closed", 3000, () -> !tv.command.linkOpen("getMediaSorce"));
        m.pushLive("CCTV-1");
        // pushLive is given a channel name, not a URL; the TV records it as the uri with type
        // "live".
        fx.waitUntil("live TV on the TV", () -> tv.nowPlaying().get("uri").equals("CCTV-1") && tv.nowPlaying().get("type").equals("live"));
    }

    @Test
    public void sessionDataWrittenIsReadBack() {
        m.sendSessionData("{\"volume\":30}");
        // The write has no listener, so the TV's copy is polled first; otherwise the read could
        // overtake the write.
        fx.waitUntil("session data at the TV", () -> tv.command.sessionData().equals("{\"volume\":30}"));
        m.getSessionData("volume", new IDeviceConnectListener.GetSessionDataListener() {
            public void onSessionData(String result) { got.put("session", result); }
            public void onSessionDataError(Exception e) { got.put("session", "error " + e.getMessage()); }
        });
        // The read by key "volume" returns the whole stored JSON text, not only the value.
        assertEquals("{\"volume\":30}", result("session"));
    }

    /**
     * Blocks until the named answer is stored, then returns it. A name that no listener writes
     * never satisfies the wait.
     */
    private String result(String name) {
        fx.waitUntil(name, () -> got.containsKey(name));
        return got.get(name);
    }

    /**
     * Each factory builds a listener that stores the success text, or "error " plus the exception
     * message, under name, so one helper serves every command with that listener type.
     */
    private IDeviceConnectListener.GetTVFunctionListener function(String name) {
        return new IDeviceConnectListener.GetTVFunctionListener() {
            public void onFunction(String result) { got.put(name, result); }
            public void onFunctionError(Exception e) { got.put(name, "error " + e.getMessage()); }
        };
    }

    private IDeviceConnectListener.GetTvSourceListener source(String name) {
        return new IDeviceConnectListener.GetTvSourceListener() {
            public void onSourceInfo(String result) { got.put(name, result); }
            public void onSourceInfoError(Exception e) { got.put(name, "error " + e.getMessage()); }
        };
    }

    /**
     * Degrees are stored as decimal text so that every answer shares the map's String values.
     */
    private GetTVRotationListener rotation(String name) {
        return new GetTVRotationListener() {
            public void onTVRotation(int degree) { got.put(name, String.valueOf(degree)); }
            public void onTVRotationError(Exception e) { got.put(name, "error " + e.getMessage()); }
        };
    }

    /**
     * Transport callbacks carry no value, so success is stored as "ok".
     */
    private IPushResourceCallBack.ITransportCallBack transport(String name) {
        return new IPushResourceCallBack.ITransportCallBack() {
            public void onTransportSuccess() { got.put(name, "ok"); }
            public void onTransportFailure(Exception e) { got.put(name, "error " + e.getMessage()); }
        };
    }
}
