/*
 * Covers mirroring started by an NFC tag. setUp starts a mirror-capable TV with its own port
 * settings, saves an NFC_INFO card that maps the tag id to that TV's address and name, and has the
 * app find the TV. The test builds MirrorCastActivity from a tag-discovered intent, waits for the
 * screen-capture consent request and answers it. It then checks that the service intent carries
 * the TV's address and the port bases and counts from setUp. Finally it runs PriClientService,
 * checks the control messages and video link at the TV, and stops it.
 */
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
 * filter), which finds that TV in the device list and mirrors to it over the multicast handshake
 * (on 22200), then PriClientService on the ports the TV offered, which the TV here sets apart from
 * the defaults; pressing the button again stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class NfcCastTest {

    /**
     * The same four bytes written as hex give the card's NFC_ID, 04A1B2C3, which the screen must
     * read back from the tag.
     */
    private static final byte[] TAG_ID = {0x04, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3};
    /**
     * The offsets 20 and 30 match the ones given to mirrorSettings in setUp, so these are the
     * bases the TV offers.
     */
    private static final int VIDEO_PORT = TvFixture.MIRROR_PORTS + 20;
    private static final int AUDIO_PORT = TvFixture.MIRROR_PORTS + 30;

    private TvFixture fx;
    private StandInTv tv;
    private ServiceController<PriClientService> mirror;
    private List<String> actions;

    @Before
    public void setUp() throws Exception {
        fx = new TvFixture();
        fx.timeoutMillis = 30000;
        // The counts and control port set here are the values the service intent must carry: 4
        // video ports, 2 audio ports and control on 21101.
        TvSettings settings = TvFixture.mirrorSettings("Bedroom", 20, 30)
                .set("mirror.videoPorts", "4")
                .set("mirror.audioPorts", "2")
                .set("mirror.controlPort", "21101");
        tv = fx.startTv(settings, "upnp", "command", "mirror");
        fx.startApp();
        // The action list is taken before the tag is scanned, so the ONPLAY and STOP recorded
        // during the test are seen.
        actions = fx.mirrorActions();
        shadowOf(fx.app).grantPermissions(Manifest.permission.RECORD_AUDIO);

        // The card links the tag id to the TV's address and friendly name. It is stored as a
        // one-element JSON array under NFC_INFO, with NFC_CAST_FIRST false, and committed before
        // the screen is built.
        JSONObject card = new JSONObject();
        card.put("NFC_ID", "04A1B2C3");
        card.put("DEVICE_IP", tv.address);
        card.put("DEVICE_NAME", tv.friendlyName());
        fx.app.getSharedPreferences("NFC_INFO", 0).edit()
                .putString("NFC_INFO", new JSONArray().put(card).toString())
                .putBoolean("NFC_CAST_FIRST", false)
                .commit();

        // The TV must already be in the device list, because the screen looks up the card's TV
        // there.
        fx.find(tv);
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
        // A mock tag with the id and no technologies; the intent carries both the tag and the raw
        // id and is aimed at MirrorCastActivity, as the tag filter would aim it.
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
        // The peek waits without consuming anything; the intent is then taken and must carry the
        // consent request code, with only GetPorts having reached the TV so far.
        ShadowActivity.IntentForResult consent = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MultiCastConnectDeviceHelper.REQUESTCODE, consent.requestCode);
        assertEquals(List.of("GetPorts"), tv.mirror.handshakeMessages());

        shadowOf(screen).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
        Intent start = fx.lastStartedService(PriClientService.class);
        assertNotNull(start);
        // The intent must be a START aimed at the card's TV, with the bases from VIDEO_PORT and
        // AUDIO_PORT and the counts and control port from setUp.
        assertEquals("START", start.getAction());
        assertEquals(tv.address, start.getStringExtra(MultiCastConnectDeviceHelper.DEVICE_IP));
        assertEquals(VIDEO_PORT, start.getIntExtra(MultiCastConnectDeviceHelper.VideoPort_Base, 0));
        assertEquals(4, start.getIntExtra(MultiCastConnectDeviceHelper.VideoPort_NUMBER, 0));
        assertEquals(AUDIO_PORT, start.getIntExtra(MultiCastConnectDeviceHelper.AudioPort_Base, 0));
        assertEquals(2, start.getIntExtra(MultiCastConnectDeviceHelper.AudioPort_NUMBER, 0));
        assertEquals(21101, start.getIntExtra(MultiCastConnectDeviceHelper.ControlPort_Base, 0));

        // The service mirrors on those ports: control on 21101, video on the four from VIDEO_PORT.
        mirror = Robolectric.buildService(PriClientService.class, start).create().startCommand(0, 1);
        // Status 2 is waited on as ONPLAY; screen-cast mode, the stop label and the service's
        // server address must all hold once it is reached.
        fx.waitUntil("ONPLAY", () -> screen.mScreenCastStatus == 2);
        assertTrue(actions.contains("ONPLAY"));
        assertTrue(DeviceControllerManager.getInstance().isScreenCastMode());
        assertEquals("结束投屏", MirrorCastActivity.mTxtStartMirror.getText().toString());
        assertEquals(tv.address, PriClientService.CurrerntServerIp);
        assertEquals("CheckVersion:3.0", tv.mirror.controlMessages().get(0));
        assertEquals("DeviceInfo:" + screen.mDeviceInfoJson, tv.mirror.controlMessages().get(1));
        // The TV must have sent SENDTDATA and must report a connected video link.
        assertTrue(tv.mirror.sentMessages().contains("SENDTDATA"));
        assertTrue(tv.mirror.videoConnected());
        // The screen's audio mode (viewing mode by default) reaches the TV through ActionReceiver.
        fx.waitUntil("audio sync", () -> tv.mirror.controlMessages().contains("enableAudioSync:1"));

        // Pressing the button again stops the multicast mirror.
        MirrorCastActivity.mTxtStartMirror.performClick();
        fx.idle();
        // The stop click records a stop request; destroying the built service runs its shutdown,
        // after which the TV must get bye and screen-cast mode must end.
        Intent stop = shadowOf(fx.app).getNextStoppedService();
        assertEquals(PriClientService.class.getName(), stop.getComponent().getClassName());
        mirror.destroy();
        fx.waitUntil("bye", () -> tv.mirror.byeReceived());
        fx.waitUntil("STOP", () -> !DeviceControllerManager.getInstance().isScreenCastMode());
        assertTrue(actions.contains("STOP"));
        assertEquals(0, screen.mScreenCastStatus);
    }
}
