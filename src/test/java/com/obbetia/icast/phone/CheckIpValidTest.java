package com.obbetia.icast.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelvalix.mirror.dlna.services.DefaultScreenCaptureServiceTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.tv.StandInTv;
import standin.tv.TvSettings;

/**
 * The single-mirror probe MirrorCastActivity falls back to: a TV whose mirror control port 21100
 * answers is reported with the name given; one where nothing answers is not supported.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckIpValidTest {

    private StandInTv tv;
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final CheckIpValid checkIpValid = new CheckIpValid();

    @Before
    public void setUp() throws Exception {
        // Data ports of its own (see DefaultScreenCaptureServiceTest.PORTS).
        TvSettings settings = TvSettings.loadDefault()
                .set("mirror.videoPortBase", String.valueOf(DefaultScreenCaptureServiceTest.PORTS))
                .set("mirror.audioPortBase", String.valueOf(DefaultScreenCaptureServiceTest.PORTS + 10));
        tv = new StandInTv(DefaultScreenCaptureServiceTest.randomLoopback(), settings).start("mirror");
        checkIpValid.setListener(new CheckIpValid.checkListener() {
            @Override
            public void report(String ip, String info) {
                events.add("report " + ip + " " + info);
            }

            @Override
            public void onNotSupportMirror(String info) {
                events.add("not supported " + info);
            }

            @Override
            public void onConnectFailed(String info) {
                events.add("failed " + info);
            }
        });
    }

    @After
    public void tearDown() {
        if (tv != null) tv.stop();
    }

    @Test
    public void answeringTvIsReportedWithItsName() {
        checkIpValid.checkIp(tv.address, tv.friendlyName());
        await(() -> !events.isEmpty());
        assertEquals(List.of("report " + tv.address + " " + tv.friendlyName()), events);
    }

    @Test
    public void silentAddressIsNotSupported() {
        String silent = DefaultScreenCaptureServiceTest.randomLoopback();
        checkIpValid.checkIp(silent, "none");
        await(() -> !events.isEmpty());
        assertEquals(List.of("not supported " + silent), events);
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
