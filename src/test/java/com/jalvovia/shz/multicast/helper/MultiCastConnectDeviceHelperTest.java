package com.jalvovia.shz.multicast.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.jalvovia.shz.multicast.manager.MultiCastManager;
import com.jalvovia.shz.multicast.model.MultiDeviceInfo;
import com.jalvovia.shz.multicast.services.PriClientService;
import com.pelvalix.mirror.dlna.services.DefaultScreenCaptureServiceTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.tv.StandInTv;
import standin.tv.TvSettings;

/**
 * The multicast mirror start as MirrorCastActivity.startMirror makes it: the handshake on 22200,
 * the screen-capture consent (request 2222), then PriClientService on the ports the TV offered,
 * which the TV here sets apart from the single mirror's.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiCastConnectDeviceHelperTest {

    static final int VIDEO_PORT = DefaultScreenCaptureServiceTest.PORTS + 13;
    static final int AUDIO_PORT = DefaultScreenCaptureServiceTest.PORTS + 17;

    private StandInTv tv;
    private final List<String> actions = new CopyOnWriteArrayList<>();
    private ServiceController<PriClientService> controller;

    @Before
    public void setUp() throws Exception {
        TvSettings settings = TvSettings.loadDefault()
                .set("mirror.videoPortBase", String.valueOf(VIDEO_PORT))
                .set("mirror.videoPorts", "4")
                .set("mirror.audioPortBase", String.valueOf(AUDIO_PORT))
                .set("mirror.audioPorts", "2")
                .set("mirror.controlPort", "21101");
        tv = new StandInTv(DefaultScreenCaptureServiceTest.randomLoopback(), settings).start("mirror");
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getStringExtra("Action"));
            }
        }, new IntentFilter("com.tv.screenmirror.BROADCAST"));
    }

    @After
    public void tearDown() {
        if (controller != null && PriClientService.CurrerntServerIp != null) {
            controller.destroy();
        }
        if (tv != null) tv.stop();
    }

    @Test
    public void handshakeHandsPriClientServiceTheOfferedPorts() {
        Application app = RuntimeEnvironment.getApplication();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> failures = new CopyOnWriteArrayList<>();
        MultiCastManager.getInstance().setIsMultiCast(true);
        MultiCastManager.getInstance().startConnectDevice(activity, new MultiDeviceInfo(tv.address, false), failures::add);

        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MultiCastConnectDeviceHelper.REQUESTCODE, consent.requestCode);
        assertEquals(List.of("GetPorts"), tv.mirror.handshakeMessages());
        assertTrue(failures.isEmpty());

        MultiCastManager.getInstance().onActivityResult(MultiCastConnectDeviceHelper.REQUESTCODE, Activity.RESULT_OK,
                new Intent(), 2, 1, 8000000, 60, "{\"name\":\"phone\"}");
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(PriClientService.class.getName(), start.getComponent().getClassName());
        assertEquals("START", start.getAction());
        assertEquals(tv.address, start.getStringExtra(MultiCastConnectDeviceHelper.DEVICE_IP));
        assertEquals(VIDEO_PORT, start.getIntExtra(MultiCastConnectDeviceHelper.VideoPort_Base, 0));
        assertEquals(4, start.getIntExtra(MultiCastConnectDeviceHelper.VideoPort_NUMBER, 0));
        assertEquals(AUDIO_PORT, start.getIntExtra(MultiCastConnectDeviceHelper.AudioPort_Base, 0));
        assertEquals(2, start.getIntExtra(MultiCastConnectDeviceHelper.AudioPort_NUMBER, 0));
        assertEquals(21101, start.getIntExtra(MultiCastConnectDeviceHelper.ControlPort_Base, 0));

        // The service mirrors on those ports: control on 21101, video on the four from VIDEO_PORT.
        controller = Robolectric.buildService(PriClientService.class, start).create().startCommand(0, 1);
        await(() -> actions.contains("ONPLAY"));
        assertEquals(tv.address, PriClientService.CurrerntServerIp);
        assertEquals("CheckVersion:3.0", tv.mirror.controlMessages().get(0));
        assertEquals("DeviceInfo:{\"name\":\"phone\"}", tv.mirror.controlMessages().get(1));
        assertTrue(tv.mirror.sentMessages().contains("SENDTDATA"));
        assertTrue(tv.mirror.videoConnected());

        // MultiCastManager.stopConnectDevice stops the service: onDestroy.
        MultiCastManager.getInstance().stopConnectDevice();
        assertEquals(PriClientService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        controller.destroy();
        await(() -> tv.mirror.byeReceived());
        assertTrue(actions.contains("STOP"));
    }

    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
