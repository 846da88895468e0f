/*
 * Runs a USB cast session from UsbCastManager.init to a UsbSink over a UsbCable, with
 * ShadowUsbManager reporting one attached, permitted accessory whose file is a symbolic link to
 * the cable's phone end. plugIn works in a fixed order: the cable and link first, then the
 * accessory and the running sink, then PhoneSourceService is created and bound so the manager
 * reaches this instance. The recorder subscribes to the service's signal only after the consent
 * request shows. Each test answers the consent through onActivityResult and waits on the sink and
 * service; unplug disconnects the service and always closes cable and sink.
 */
package com.obbetia.icast.phone.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.selvaro.droidusbsource.PhoneSourceService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.tv.UsbCable;
import standin.tv.UsbSink;
import testsupport.TvFixture;

/**
 * USB cast from HomepageActivity's start (UsbCastManager.init) to the stand-in TV's sink. The
 * UsbManager shadow opens its accessory file, which here is the phone end of the stand-in cable.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbCastManagerTest.ShadowHostParcelFileDescriptor.class)
public class UsbCastManagerTest {

    /**
     * The framework's close goes through java.io.FileDescriptor internals that Java 17 keeps from
     * Robolectric unless java.io is opened to it (--add-opens java.base/java.io=ALL-UNNAMED); what
     * it comes to is closing the file.
     */
    @Implements(ParcelFileDescriptor.class)
    public static class ShadowHostParcelFileDescriptor extends ShadowParcelFileDescriptor {
        @Implementation
        @Override
        protected void close() throws IOException {
            new FileInputStream(getFileDescriptor()).close();
        }
    }

    /** Records what PhoneSourceService signals, as UsbCastManager's slot sees it. */
    public static class SignalRecorder {
        /**
         * A copy-on-write list lets the polling test thread read it while signals are added,
         * without locking.
         */
        public final List<Integer> signals = new CopyOnWriteArrayList<>();

        public void onSignal(int signal) {
            signals.add(signal);
        }
    }

    private UsbCable cable;
    private UsbSink sink;
    private Activity activity;
    private UsbCastManager manager;
    private PhoneSourceService service;
    private final SignalRecorder recorder = new SignalRecorder();

    @Before
    public void plugIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        cable = new UsbCable();
        Path accessoryFile = RuntimeEnvironment.getTempDirectory().createIfNotExists("usb-accessory").resolve("usb-accessory-file");
        // createSymbolicLink throws when the path already exists, so a link left by an earlier
        // test is removed first.
        Files.deleteIfExists(accessoryFile);
        Files.createSymbolicLink(accessoryFile, Paths.get(cable.phoneEndPath));
        // Manufacturer and model are UsbSink's own constants, so the accessory names the same
        // device the sink declares.
        UsbAccessory accessory = new UsbAccessory(UsbSink.MANUFACTURER, UsbSink.MODEL, "USB display", "1.0", "", "0");
        ShadowUsbManager usb = shadowOf(app.getSystemService(UsbManager.class));
        usb.setAttachedUsbAccessory(accessory);
        // With permission granted, the shadow's hasPermission reports true for this accessory.
        usb.grantPermission(accessory);
        sink = new UsbSink(cable.fromPhone, cable.toPhone, 1280, 720, 320, 60, 8000000, 0);
        sink.start();

        service = Robolectric.buildService(PhoneSourceService.class).create().get();
        // Binding to the service's component now hands out this instance's binder, so the manager
        // and the test share one service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PhoneSourceService.class), service.onBind(new Intent()));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new UsbCastManager(activity);
        manager.init();
        // the opened accessory: the app asks for the screen-recording consent
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // Registered only now, so signals raised while the accessory opened are not recorded; the
        // expected lists start at 2.
        service.sigPhoneServiceNotify.register(recorder, "onSignal");
    }

    @After
    public void unplug() {
        // finally closes the cable and sink even when disconnect throws, so the next test's link
        // and sink start fresh.
        try {
            service.disconnect();
        } finally {
            cable.close();
            sink.close();
        }
    }

    @Test
    public void openedAccessoryAsksConsentThenTheSinkIsQueriedAndAnswersSinkAvailable() {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UsbCastManager.RECORD_REQUEST_CODE, request.requestCode);
        assertTrue(service.isConnected());

        // RESULT_OK with an empty intent stands for the user's consent; the sink is queried only
        // after it.
        manager.onActivityResult(UsbCastManager.RECORD_REQUEST_CODE, Activity.RESULT_OK, new Intent());
        await(() -> sink.phoneInfo != null && service.mDisplaySourceService.sinkReady);

        // UsbCastManager asks for frame rate 1 (30 fps), resolution 1 and bitrate 7 (30 Mbps), mic off.
        assertArrayEquals(new int[] {30, 30000000, 0}, sink.queryParams);
        assertEquals(Build.BRAND + "," + Build.MODEL + "," + Build.VERSION.RELEASE, sink.phoneInfo);
        assertTrue(sink.sinkAvailableSent > 0);
        // The service keeps a width of 1920 and the sink receives 1920 by 1080, not the 1280 by
        // 720 the sink was built with.
        assertEquals(1920, service.mDisplaySourceService.sinkWidth);
        await(() -> sink.size != null);
        assertArrayEquals(new int[] {1920, 1080}, sink.size);
        // 2 is the first signal of a session, as the heartbeat test's full list shows.
        assertTrue(recorder.signals.contains(2));
    }

    @Test
    public void sinkThatStopsItsHeartbeatEndsTheSession() {
        manager.onActivityResult(UsbCastManager.RECORD_REQUEST_CODE, Activity.RESULT_OK, new Intent());
        await(() -> service.mDisplaySourceService != null && service.mDisplaySourceService.sinkReady);

        // Once the sink stops its heartbeat, the service is left to notice the silence on its own.
        sink.stopHeartbeat();
        await(() -> recorder.signals.contains(6));

        // 5 is EVENT_ID_DEVICE_IO_ERROR: the sink missed three heartbeats before it was given up.
        assertEquals(List.of(2, 5, 6), recorder.signals);
        // After signal 6 the service is disconnected, so unplug's disconnect runs on a session
        // that has already ended.
        assertFalse(service.isConnected());
    }

    /**
     * Uses a fixed 15-second limit through the static helper, as this test builds no TvFixture
     * instance.
     */
    private static void await(BooleanSupplier condition) {
        TvFixture.waitUntil("USB", 15000, condition);
    }
}
