/*
 * Runs the whole mirror flow against a TV started with mirror support and already connected in
 * setUp. The test opens MirrorCastActivity from the home tile's intent, presses start and answers
 * the screen-capture consent. It then builds PriClientService from the intent the app started,
 * since Robolectric only records service starts. It feeds two frames into the service's encoder
 * and checks the TV counts them, then presses the button again and destroys the service so the bye
 * is sent. setUp registers a pass-through encoder and tearDown removes it.
 */
package com.obbetia.icast.phone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.jalvovia.shz.multicast.helper.MultiCastConnectDeviceHelper;
import com.jalvovia.shz.multicast.services.PriClientService;
import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.fragment.HomePageFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;
import java.util.List;

import standin.tv.StandInTv;
import testsupport.TvFixture;

/**
 * Mirroring the phone's screen from the home tile 手机投屏: MirrorCastActivity's 开始投屏 asks the
 * connected TV for its ports on 22200, then, with the screen-capture consent, the app starts its
 * mirror service, which sends the control messages and the encoded frames; 结束投屏 ends it with bye.
 */
@RunWith(RobolectricTestRunner.class)
public class MirrorCastActivityTest {

    private TvFixture fx;
    private StandInTv tv;
    private ServiceController<PriClientService> mirror;

    @Before
    public void setUp() throws Exception {
        fx = new TvFixture();
        // Raises the fixture's timeoutMillis to 30000 for this test's waits.
        fx.timeoutMillis = 30000;
        // this TV's data ports are set apart from the defaults and the other tests' TVs
        tv = fx.startTv(TvFixture.mirrorSettings("Mirror", 0, 10), "upnp", "command", "mirror");
        fx.startApp();
        fx.connect(tv);
        shadowOf(fx.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The encoder is the device's: under the host a pass-through codec stands for it.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, (in, out) -> out.put(in)));
    }

    @After
    public void tearDown() {
        // Destroys the service only when the test built it and PriClientService still holds a
        // server address, which covers a test that stops partway.
        if (mirror != null && PriClientService.CurrerntServerIp != null) {
            mirror.destroy();
        }
        fx.close();
        // The encoder registration is static in ShadowMediaCodec, so it is cleared before the next
        // test.
        ShadowMediaCodec.clearCodecs();
    }

    @Test
    public void homeTileMirrorsToTheConnectedTvUntilEnded() throws Exception {
        List<String> actions = fx.mirrorActions();
        HomePageFragment page = fx.homeTab(R.id.radio_button_tab_1);
        page.requireView().findViewById(R.id.android_cast_homepage_fragment).performClick();
        // The tile starts MirrorCastActivity for a result, and that recorded intent builds the
        // screen the way the app would open it.
        Intent open = shadowOf(page.requireActivity()).getNextStartedActivityForResult().intent;
        MirrorCastActivity screen = Robolectric.buildActivity(MirrorCastActivity.class, open).setup().get();
        fx.idle();
        assertEquals("当前网络：" + TvFixture.SSID, screen.mTxtWifiName.getText().toString());
        assertEquals("设备已连接", screen.mTxtDeviceConnectState.getText().toString());
        MirrorCastActivity.mTxtStartMirror.performClick();

        // the TV is asked for its ports, then the system asks the user for the screen (the screens'
        // permission requests before it are passed over)
        ShadowActivity.IntentForResult[] consent = new ShadowActivity.IntentForResult[1];
        // The one-element array lets the lambda keep the match it finds; each poll takes the next
        // started-for-result intent until one carries the consent request code.
        fx.waitUntil("consent", () -> (consent[0] = shadowOf(screen).getNextStartedActivityForResult()) != null
                && consent[0].requestCode == MultiCastConnectDeviceHelper.REQUESTCODE);
        assertEquals(List.of("GetPorts"), tv.mirror.handshakeMessages());
        shadowOf(screen).receiveResult(consent[0].intent, Activity.RESULT_OK, new Intent());
        Intent start = fx.lastStartedService(PriClientService.class);
        assertNotNull(start);
        // Robolectric only recorded the service start, so building the service from that intent
        // runs it with the extras the app set.
        mirror = Robolectric.buildService(PriClientService.class, start).create().startCommand(0, 1);

        // Status 2 is the value waited on as ONPLAY; after the stop the status must be back to 0.
        fx.waitUntil("ONPLAY", () -> screen.mScreenCastStatus == 2);
        assertTrue(actions.indexOf("STARTED") < actions.indexOf("ONPLAY"));
        assertEquals("结束投屏", MirrorCastActivity.mTxtStartMirror.getText().toString());
        // The first two control messages must be the version check and then the screen's device
        // info JSON, in that order.
        assertEquals("CheckVersion:3.0", tv.mirror.controlMessages().get(0));
        assertEquals("DeviceInfo:" + screen.mDeviceInfoJson, tv.mirror.controlMessages().get(1));

        // what the virtual display would draw: two frames into the encoder the service made
        fx.waitUntil("the encoder", () -> mirror.get().encoder != null);
        MediaCodec encoder = mirror.get().encoder;
        for (int i = 0; i < 2; i++) {
            // Each frame takes an input buffer, fills it with zeros and queues it, and only the
            // first carries the key-frame flag, so the TV must count 6001 bytes (3000 + 3001) and
            // one key frame.
            int index = encoder.dequeueInputBuffer(1_000_000);
            ByteBuffer input = encoder.getInputBuffer(index);
            input.put(new byte[3000 + i]);
            encoder.queueInputBuffer(index, 0, 3000 + i, 0, i == 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
        }
        fx.waitUntil("2 frames at the TV", () -> tv.mirror.videoFrames() >= 2);
        assertEquals(6001, tv.mirror.videoBytes());
        assertEquals(1, tv.mirror.keyFrames());

        // 结束投屏: the app stops its service, which says bye to the TV
        MirrorCastActivity.mTxtStartMirror.performClick();
        fx.idle();
        // The stop click only records a stop request for the service; the test then destroys the
        // built service so its shutdown runs and the TV receives bye.
        Intent stop = shadowOf(fx.app).getNextStoppedService();
        assertEquals(PriClientService.class.getName(), stop.getComponent().getClassName());
        mirror.destroy();
        fx.waitUntil("bye", () -> tv.mirror.byeReceived());
        assertTrue(actions.contains("STOP"));
        assertEquals(0, screen.mScreenCastStatus);
    }
}
