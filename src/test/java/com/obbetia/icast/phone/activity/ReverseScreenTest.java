/*
 * Drives the TV-to-phone screen end to end in Robolectric: each test starts a StandInTv with its
 * reverse service, connects the app to it and opens ReverseScreenActivity, then hands the
 * TextureView its SurfaceTexture by hand. Two Decoder recorders are registered with the MediaCodec
 * shadow, one for H.264 and one for HEVC, so the test can tell which codec the app configured and
 * check the exact bytes it fed. An AudioTrack shadow listener collects every played buffer into a
 * shared list. Everything the app does on its own threads is awaited through fx.waitUntil, and
 * tearDown has to stop the activity before the fixture is closed.
 */
package com.obbetia.icast.phone.activity;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.widget.TextView;

import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.socket.RemoteHost;
import com.obbetia.icast.phone.view.ReverseScreenWrapper;
import com.pelvalix.mirror.dlna.FMirror.FMirrorControlHelper;
import com.pelvalix.mirror.dlna.FMirror.FMirrorManager;
import com.pelvalix.mirror.dlna.FMirror.PlayerDecoder;
import com.pelvalix.mirror.dlna.interfaces.IRotationTVListener;
import com.pelvalix.mirror.dlna.manager.DeviceControllerManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.tv.ReverseScreen;
import standin.tv.StandInTv;
import testsupport.TvFixture;

/**
 * Reverse screen (TV to phone): ReverseScreenActivity with the stand-in TV streaming its recorded
 * clip and sound. The video decoder is the device's: Robolectric's MediaCodec shadow stands in for
 * it and records what it is configured with and fed; its AudioTrack shadow tells what is played.
 * The TextureView's SurfaceTexture is the device's too: the test hands it over as the system would
 * once the view is drawn.
 */
@RunWith(RobolectricTestRunner.class)
public class ReverseScreenTest {

    /**
     * Made fresh in setUp and closed in tearDown's finally block, so every test gets its own TV,
     * app and sockets.
     */
    private TvFixture fx;
    private StandInTv tv;
    private ActivityController<ReverseScreenActivity> controller;
    /**
     * Registered under AVC and HEVC in setUp, so whichever one receives input shows the codec the
     * app picked from the TV's START.
     */
    private final Decoder avc = new Decoder();
    private final Decoder hevc = new Decoder();
    /**
     * Synchronized because the AudioTrack listener adds to it from the thread that writes audio
     * while the test thread reads it.
     */
    private final List<byte[]> played = Collections.synchronizedList(new ArrayList<>());
    /**
     * Kept in a field so tearDown can remove this same listener from the shadow's static registry.
     * Otherwise later tests would keep filling this list.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener player = (track, data, format) -> played.add(data);

    @Before
    public void setUp() throws Exception {
        // Clears the library's singletons so no helper or manager, or the player held by one,
        // carries over from an earlier test.
        FMirrorControlHelper.instance = null;
        FMirrorManager.instance = null;
        // Removes codecs left by other tests before registering these two, each with 64 KiB input
        // and output buffers.
        ShadowMediaCodec.clearCodecs();
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, avc));
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_HEVC, new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, hevc));
        ShadowAudioTrack.addAudioDataListener(player);
        fx = new TvFixture();
    }

    @After
    public void tearDown() {
        // The finally block closes the fixture and resets the shadows even when taking the
        // activity down throws.
        try {
            if (controller != null) {
                // Pausing, stopping and destroying the screen lets it end its stream while the TV
                // is still there. idle then runs the main-thread work those callbacks posted.
                controller.pause().stop().destroy();
                fx.idle();
            }
        } finally {
            fx.close();
            ShadowMediaCodec.clearCodecs();
            ShadowAudioTrack.removeAudioDataListener(player);
        }
    }

    /**
     * tvSettings are read as key/value pairs; an odd count ends in an
     * ArrayIndexOutOfBoundsException at tvSettings[i + 1].
     */
    private ReverseScreenActivity open(String... tvSettings) throws Exception {
        tv = fx.startTv("Living room", "upnp", "command");
        for (int i = 0; i < tvSettings.length; i += 2) {
            tv.settings.set(tvSettings[i], tvSettings[i + 1]);
        }
        // The TV's reverse service has to be running before the app starts and connects, because
        // the screen asks for the stream as soon as it opens.
        tv.start("reverse");
        fx.startApp();
        fx.connect(tv);
        // setup() takes the activity through create, start and resume, so the screen is live when
        // this returns.
        controller = Robolectric.buildActivity(ReverseScreenActivity.class).setup();
        ReverseScreenActivity activity = controller.get();
        // The screen's TV-kind probe answers before the test goes on, so its reply can't arrive
        // after the app has been stopped.
        fx.waitUntil("the TV kind probed", () -> RemoteHost.isObbetia);
        // The view is drawn: its SurfaceTexture becomes available (1280x720).
        TextureView view = activity.mView.mReverseWrapper.mTextureView;
        // Stands in for the system's callback once the view is laid out. Texture name 0 and
        // 1280x720 become the surface the decoder renders to and the size that touches are mapped
        // from.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        return activity;
    }

    @Test
    public void tvScreenIsDecodedAndTouchedAndEndsWithBye() throws Exception {
        ReverseScreenActivity activity = open();
        // The session is created and started by the TV side, so the test polls for it instead of
        // asserting at once.
        fx.waitUntil("the TV streaming", () -> tv.reverse.session() != null && tv.reverse.session().started());
        ReverseScreen.Session session = tv.reverse.session();
        assertEquals("127.0.0.1", tv.reverse.phoneIp());

        // The decoder is made for the codec the TV named in START (1: H.264) and gets the clip's
        // frames in order: codec config first, then each picture, together the whole clip.
        byte[] clip = Files.readAllBytes(new File("stubs/standin/resources/tv/clip.h264").toPath());
        // Input arrives on the player's threads, so the test waits until the total bytes fed cover
        // at least one whole clip.
        fx.waitUntil("a whole clip decoded", () -> avc.bytes() >= clip.length);
        assertEquals(MediaFormat.MIMETYPE_VIDEO_AVC, avc.format.getString(MediaFormat.KEY_MIME));
        assertEquals(0, hevc.inputs.size());
        // concat cuts the fed bytes to the clip's length, so input from a later loop of the clip
        // does not affect the comparison.
        byte[] fed = avc.concat(clip.length);
        assertArrayEquals(clip, fed);
        // inputsUpTo counts the buffers needed to reach the clip's length, which checks how the
        // clip was split into inputs and not just its bytes.
        assertEquals(11, avc.inputsUpTo(clip.length));
        // The low five bits of the byte after a four-byte start code are the H.264 NAL unit type.
        // Type 7 is a sequence parameter set, so the very first input is codec config.
        assertEquals(7, avc.inputs.get(0)[4] & 0x1f);

        // The screen asks for the TV's sound once START has come, and the sound reaches the
        // AudioTrack: 20 ms pieces of the tone's PCM (looped), from where the TV was when the
        // player took the audio socket over.
        fx.waitUntil("SENDAUDIODATA at the TV", () -> session.controlMessages().contains("SENDAUDIODATA"));
        fx.waitUntil("sound played", () -> !played.isEmpty());
        byte[] wav = Files.readAllBytes(new File("stubs/standin/resources/tv/tone.wav").toPath());
        // Skips the canonical 44-byte WAV header and keeps the PCM, read as ISO-8859-1 so each
        // byte maps to one char for substring matching.
        String tone = new String(Arrays.copyOfRange(wav, 44, wav.length), ISO_8859_1);
        // 44100 samples per second times 4 bytes per frame, divided by 50 for 20 ms, gives 3528
        // bytes per played piece.
        assertEquals(44100 * 4 / 50, played.get(0).length);
        // The tone is doubled so a piece that starts near the end of the PCM and wraps to its
        // start still matches.
        assertTrue((tone + tone).contains(new String(played.get(0), ISO_8859_1)));

        // The TV's frame size (sethw:160x90) and rotation reach the view's layout listener.
        fx.waitUntil("frame size on the screen", () -> logged("SHZ:setUIHW ", "w 160 h 90 angle 0 TVRotation 0"));
        TextureView view = activity.mView.mReverseWrapper.mTextureView;
        assertEquals(0f, view.getRotation(), 0f);

        // A touch on the picture goes to the TV as JSON, mapped onto its 1920x1080 screen.
        long now = SystemClock.uptimeMillis();
        // The touch lands on the centre of the 1280x720 surface. Scaled by 1.5 to the TV's
        // 1920x1080, that gives the expected 960,540.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 640, 360, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 640, 360, 0));
        fx.waitUntil("touches at the TV", () -> tv.reverse.touchMessages().size() >= 2);
        JSONObject down = new JSONObject(tv.reverse.touchMessages().get(0));
        assertEquals(MotionEvent.ACTION_DOWN, down.getInt("action"));
        JSONArray points = down.getJSONArray("touch");
        assertEquals(1, points.length());
        assertEquals(960, points.getJSONObject(0).getInt("x"));
        assertEquals(540, points.getJSONObject(0).getInt("y"));
        assertEquals(0, points.getJSONObject(0).getInt("id"));
        assertEquals(MotionEvent.ACTION_UP, new JSONObject(tv.reverse.touchMessages().get(1)).getInt("action"));

        // A key button of the screen's control panel reaches the TV as a remote key.
        activity.findViewById(R.id.img_menu_reverse_screen_activity).performClick();
        fx.waitUntil("key_menu at the TV", () -> tv.command.keys().contains("key_menu"));

        // The TV turns to 90 degrees: it tells TVRotation:1 and the picture turns with it.
        DeviceControllerManager.getInstance().sendRotationTVKey(new IRotationTVListener() {
            public void start() { }
            public void end() { }
            public void error(String error) { }
        });
        // TVRotation 1 is expected to turn the view to 270 degrees, not 90.
        fx.waitUntil("the picture turned", () -> view.getRotation() == 270f);

        // The video button stops and restarts the TV's stream on the control socket.
        activity.findViewById(R.id.btn_open_close_video).performClick();
        fx.waitUntil("STOPTDATA at the TV", () -> session.controlMessages().contains("STOPTDATA"));
        activity.findViewById(R.id.btn_open_close_video).performClick();
        fx.waitUntil("SENDTDATA at the TV", () -> session.controlMessages().contains("SENDTDATA"));

        // bye from the TV ends it (the TV also closes its sockets, which may reach the phone
        // first): the player stops, its threads end, the screen is told.
        PlayerDecoder player = FMirrorControlHelper.getInstance(activity).priPlayer;
        // Taken before bye, so the test checks the same player object that was streaming.
        assertNotNull(player);
        assertFalse(player.isStop);
        tv.reverse.sendBye();
        // Stopping is only done once the flag is set and the video decoder, video feed and audio
        // threads have all ended.
        fx.waitUntil("the player stopped", () -> player.isStop && !player.mVideoDecoderThread.isAlive()
                && !player.mVideoFeedThread.isAlive() && !player.mAudioThread.isAlive());
        fx.waitUntil("the screen told", () -> logged("ReverseScreenListener", " =================== onExit"));
        // After the player stops, 300 ms more of looper time must not add any decoder input.
        long decoded = avc.inputs.size();
        fx.idleFor(300);
        assertEquals(decoded, avc.inputs.size());
    }

    @Test
    public void streamStartsAgainWhenTheUserComesBack() throws Exception {
        open();
        fx.waitUntil("the TV streaming", () -> tv.reverse.session() != null && tv.reverse.session().started());
        ReverseScreen.Session first = tv.reverse.session();
        // The user switches to another app, which stops the stream, and comes back to the screen.
        controller.pause().stop();
        fx.idle();
        controller.restart().start().resume();
        fx.waitUntil("the TV streaming again", () -> tv.reverse.session() != first && tv.reverse.session().started());
    }

    @Test
    public void unsupportedTvShowsTheError() throws Exception {
        ReverseScreenActivity activity = open("reverse.unsupported", "true");
        fx.waitUntil("the error dialog", () -> activity.errorDialog != null && activity.errorDialog.isShowing());
        TextView title = activity.errorDialog.findViewById(R.id.txt_title_reverse_exist_dialog);
        assertEquals("电视端不支持此功能", title.getText().toString());
        assertEquals(null, tv.reverse.session());
        activity.errorDialog.findViewById(R.id.txt_cancel_reverse_error_dialog).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutConnectedTvTheErrorShows() throws Exception {
        // Opened from ToolsActivity, which checks for no TV: the error shows instead of a crash.
        fx.startApp();
        controller = Robolectric.buildActivity(ReverseScreenActivity.class).setup();
        ReverseScreenActivity activity = controller.get();
        TextureView view = activity.mView.mReverseWrapper.mTextureView;
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        fx.waitUntil("the error dialog", () -> activity.errorDialog != null && activity.errorDialog.isShowing());
        TextView title = activity.errorDialog.findViewById(R.id.txt_title_reverse_exist_dialog);
        assertEquals("电视端不支持此功能", title.getText().toString());
    }

    /**
     * Matches on a substring of any message under the tag; a null message never matches.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg != null && item.msg.contains(text)) return true;
        }
        return false;
    }

    /** Robolectric's stand-in for the device's video decoder: records its format and its input. */
    static class Decoder implements ShadowMediaCodec.CodecConfig.Codec {
        /**
         * Written in process and read by bytes, inputsUpTo and concat, all synchronized on the
         * Decoder. The test also reads inputs.size() directly.
         */
        final List<byte[]> inputs = new ArrayList<>();
        /**
         * Set on the codec's thread in onConfigured and read by the test thread, hence volatile.
         * It stays null until the app configures this codec.
         */
        volatile MediaFormat format;

        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            this.format = format;
        }

        @Override
        public synchronized void process(ByteBuffer in, ByteBuffer out) {
            // Copies and consumes all remaining input. out is left untouched, so the decoder gives
            // no picture data back.
            byte[] b = new byte[in.remaining()];
            in.get(b);
            inputs.add(b);
        }

        synchronized long bytes() {
            long n = 0;
            for (byte[] b : inputs) n += b.length;
            return n;
        }

        /**
         * Stops before a buffer once the running total has reached length. With buffers of 10, 20
         * and 30 bytes, a length of 25 gives 2 and a length of 30 also gives 2.
         */
        synchronized int inputsUpTo(int length) {
            int n = 0, count = 0;
            for (byte[] b : inputs) {
                if (n >= length) break;
                n += b.length;
                count++;
            }
            return count;
        }

        /**
         * Appends whole buffers until at least length bytes are gathered, then keeps the first
         * length bytes. With buffers of 10 and 20 bytes and a length of 25, it joins both and
         * returns 25 bytes; with fewer bytes fed it returns everything fed.
         */
        synchronized byte[] concat(int length) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (byte[] b : inputs) {
                if (out.size() >= length) break;
                out.write(b, 0, b.length);
            }
            byte[] all = out.toByteArray();
            byte[] head = new byte[Math.min(length, all.length)];
            System.arraycopy(all, 0, head, 0, head.length);
            return head;
        }
    }
}
