package com.obbetia.icast.phone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import com.jalvovia.shz.multicast.helper.MultiCastConnectDeviceHelper;
import com.jalvovia.shz.multicast.services.PriClientService;
import com.pelvalix.mirror.dlna.manager.DeviceControllerManager;
import com.pelvalix.mirror.dlna.services.DefaultScreenCaptureServiceTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import standin.tv.StandInTv;
import standin.tv.TvSettings;
import testsupport.TvFixture;

/**
 * NFC cast: a tag whose id NFC_INFO maps to a TV opens MirrorCastActivity (the manifest's tag
 * filter), which finds that TV in the device list and mirrors to it over the multicast handshake;
 * pressing the button again stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class NfcCastTest {

    private static final byte[] TAG_ID = {0x04, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3};

    private TvFixture fx;
    private StandInTv tv;
    private ServiceController<PriClientService> mirror;

    @Before
    public void setUp() throws Exception {
        fx = new TvFixture();
        fx.timeoutMillis = 30000;
        // Data ports of its own (see DefaultScreenCaptureServiceTest.PORTS).
        TvSettings settings = TvSettings.loadDefault().set("name", "Bedroom").set("log", "false")
                .set("mirror.videoPortBase", String.valueOf(DefaultScreenCaptureServiceTest.PORTS + 20))
                .set("mirror.audioPortBase", String.valueOf(DefaultScreenCaptureServiceTest.PORTS + 30));
        tv = new StandInTv(DefaultScreenCaptureServiceTest.randomLoopback(), settings).start("upnp", "command", "mirror");
        fx.tvs.add(tv);
        fx.startApp();
        shadowOf(fx.app).grantPermissions(Manifest.permission.RECORD_AUDIO);

        JSONObject card = new JSONObject();
        card.put("NFC_ID", "04A1B2C3");
        card.put("DEVICE_IP", tv.address);
        card.put("DEVICE_NAME", tv.friendlyName());
        fx.app.getSharedPreferences("NFC_INFO", 0).edit()
                .putString("NFC_INFO", new JSONArray().put(card).toString())
                .putBoolean("NFC_CAST_FIRST", false)
                .commit();

        DeviceControllerManager.getInstance().findDevice();
        fx.announce(tv);
        fx.waitListed(tv);
    }

    @After
    public void tearDown() {
        if (mirror != null && PriClientService.CurrerntServerIp != null) {
            mirror.destroy();
        }
        fx.close();
    }

    @Test
    public void tagMappedToTvStartsMirroringToIt() {
        Tag tag = Tag.createMockTag(TAG_ID, new int[0], new Bundle[0], 0);
        Intent scan = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
                .setClass(fx.app, MirrorCastActivity.class)
                .putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_ID, TAG_ID);
        MirrorCastActivity screen = Robolectric.buildActivity(MirrorCastActivity.class, scan).setup().get();
        assertEquals("04A1B2C3", screen.nfcCardId);

        // The saved TV is found, the button pressed for the user, the TV asked for its ports, and
        // the screen-capture consent requested.
        fx.waitUntil("consent", () -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult consent = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MultiCastConnectDeviceHelper.REQUESTCODE, consent.requestCode);
        assertEquals(List.of("GetPorts"), tv.mirror.handshakeMessages());

        shadowOf(screen).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
        Intent start = null;
        for (Intent i : shadowOf(fx.app).getAllStartedServices()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(PriClientService.class.getName())) start = i;
        }
        assertNotNull(start);
        assertEquals(tv.address, start.getStringExtra(MultiCastConnectDeviceHelper.DEVICE_IP));
        assertEquals(DefaultScreenCaptureServiceTest.PORTS + 20, start.getIntExtra(MultiCastConnectDeviceHelper.VideoPort_Base, 0));

        mirror = Robolectric.buildService(PriClientService.class, start).create().startCommand(0, 1);
        fx.waitUntil("ONPLAY", () -> screen.mScreenCastStatus == 2);
        assertTrue(DeviceControllerManager.getInstance().isScreenCastMode());
        assertEquals("结束投屏", MirrorCastActivity.mTxtStartMirror.getText().toString());
        assertEquals(tv.address, PriClientService.CurrerntServerIp);
        assertTrue(tv.mirror.controlMessages().contains("CheckVersion:3.0"));
        assertTrue(tv.mirror.videoConnected());
        // The screen's audio mode (viewing mode by default) reaches the TV through ActionReceiver.
        fx.waitUntil("audio sync", () -> tv.mirror.controlMessages().contains("enableAudioSync:1"));

        // Pressing the button again stops the multicast mirror.
        MirrorCastActivity.mTxtStartMirror.performClick();
        fx.idle();
        Intent stop = shadowOf(fx.app).getNextStoppedService();
        assertEquals(PriClientService.class.getName(), stop.getComponent().getClassName());
        mirror.destroy();
        fx.waitUntil("bye", () -> tv.mirror.byeReceived());
        fx.waitUntil("STOP", () -> !DeviceControllerManager.getInstance().isScreenCastMode());
        assertEquals(0, screen.mScreenCastStatus);
    }
}
