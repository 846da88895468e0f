package com.pelvalix.mirror.dlna.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.jalvovia.shz.multicast.task.CastSocketClientTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;
import java.util.List;

import standin.tv.StandInTv;
import testsupport.TvFixture;

/**
 * The single mirror as the engine starts it (DLNASocketManager.startScreenCapture's extras) against
 * the stand-in TV: the control handshake on 21100, the video data sockets, ONPLAY, frames, and the
 * stop as the engine does it (stopService, so onDestroy).
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultScreenCaptureServiceTest {

    static final int VIDEO_PORT = TvFixture.MIRROR_PORTS;
    static final int AUDIO_PORT = TvFixture.MIRROR_PORTS + 10;

    private TvFixture fx;
    private StandInTv tv;
    private List<String> actions;
    private ServiceController<DefaultScreenCaptureService> controller;

    @Before
    public void setUp() throws Exception {
        fx = new TvFixture();
        fx.timeoutMillis = 30000;
        // This TV takes its own data ports; the service is pointed at them below.
        tv = fx.startTv(TvFixture.mirrorSettings("Mirror", 0, 10), "mirror");
        // The encoder is the device's: under the host a pass-through codec stands for it.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, (in, out) -> out.put(in)));
        actions = fx.mirrorActions();
    }

    @After
    public void tearDown() {
        if (controller != null && MirClientService.CurrerntServerIp != null) {
            controller.destroy();
        }
        fx.close();
        ShadowMediaCodec.clearCodecs();
    }

    @Test
    public void startReachesOnPlayAndStopSendsByeAndStop() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DefaultScreenCaptureService.class);
        start.setAction("START");
        start.putExtra("serverip", tv.address);
        start.putExtra("displayQuality", 2);
        start.putExtra("resolution", 1);
        start.putExtra("bitrate", 8000000);
        start.putExtra("resultCode", 0);
        start.putExtra("framerate", 60);
        start.putExtra("DEVICEINFO", "{\"name\":\"phone\"}");
        controller = Robolectric.buildService(DefaultScreenCaptureService.class, start).create();
        DefaultScreenCaptureService service = controller.get();
        service.mDataSocketPort = VIDEO_PORT;
        service.mAudioSocketPort = AUDIO_PORT;
        controller.startCommand(0, 1);

        fx.waitUntil("ONPLAY", () -> actions.contains("ONPLAY"));
        List<String> received = tv.mirror.controlMessages();
        assertEquals("CheckVersion:3.0", received.get(0));
        assertEquals("DeviceInfo:{\"name\":\"phone\"}", received.get(1));
        assertTrue(received.contains("AUDIOENCODER:audio/raw"));
        assertTrue(received.stream().anyMatch(m -> m.startsWith("START:") && m.endsWith(":1")));
        assertTrue(tv.mirror.sentMessages().contains("ServerVersion:3.0:1"));
        assertTrue(tv.mirror.sentMessages().contains("SENDTDATA"));
        assertTrue(actions.indexOf("STARTED") < actions.indexOf("ONPLAY"));
        assertTrue(tv.mirror.videoConnected());

        // What the virtual display would draw: two frames into the encoder the service made.
        fx.waitUntil("the encoder", () -> service.encoder != null);
        MediaCodec encoder = service.encoder;
        for (int i = 0; i < 2; i++) {
            int index = encoder.dequeueInputBuffer(1_000_000);
            ByteBuffer input = encoder.getInputBuffer(index);
            input.put(new byte[3000 + i]);
            encoder.queueInputBuffer(index, 0, 3000 + i, 0, i == 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
        }
        fx.waitUntil("2 frames at the TV", () -> tv.mirror.videoFrames() >= 2);
        assertEquals(6001, tv.mirror.videoBytes());
        assertEquals(1, tv.mirror.keyFrames());
        String[] header = tv.mirror.firstVideoHeader().split(",");
        assertEquals("0", header[0]);
        assertEquals("3000", header[1]);

        // Audio goes the same way (under the host nothing is recorded, so the client is made
        // here as onStartCommand makes it with a recorder): header "<ptsUs>." first, then PCM.
        service.mAudioDataClient = new CastSocketClientTask(tv.address, AUDIO_PORT, 3);
        byte[] pcm = new byte[4096];
        java.util.Arrays.fill(pcm, (byte) 1);
        // The TV takes frames once its receiver is set up; until then it drops them, as a TV
        // that joins a stream late would.
        fx.waitUntil("audio at the TV", () -> {
            service.sendAudioDataBySocket("1500000.".getBytes(), pcm);
            return tv.mirror.audioFrames() > 0;
        });
        fx.idleFor(200); // frames still on their way arrive before the count is read
        assertEquals(4096 * tv.mirror.audioFrames(), tv.mirror.audioBytes());

        controller.destroy();
        fx.waitUntil("bye", () -> tv.mirror.byeReceived());
        assertTrue(actions.contains("STOP"));
        assertEquals(null, MirClientService.CurrerntServerIp);
        fx.waitUntil("video closed", () -> !tv.mirror.videoConnected());
        assertNotNull(service);
    }

    @Test
    public void controlConnectionThatFailsStopsTheService() {
        // No TV on this address: its control port 21100 refuses. (The data ports are ones nothing
        // listens on: a TV's data server takes any address, and a pool left half connected would
        // hold back the next connection.)
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DefaultScreenCaptureService.class);
        start.setAction("START");
        start.putExtra("serverip", TvFixture.randomLoopback());
        controller = Robolectric.buildService(DefaultScreenCaptureService.class, start).create();
        controller.get().mDataSocketPort = TvFixture.MIRROR_PORTS + 40;
        controller.get().mAudioSocketPort = TvFixture.MIRROR_PORTS + 50;
        controller.startCommand(0, 1);

        fx.waitUntil("the service stopped", () -> shadowOf(controller.get()).isStoppedBySelf());
        assertTrue(actions.contains("STOP"));
    }
}
