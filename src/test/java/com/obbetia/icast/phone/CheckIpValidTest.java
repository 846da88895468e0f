package com.obbetia.icast.phone;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.tv.StandInTv;
import testsupport.TvFixture;

/**
 * The single-mirror probe MirrorCastActivity falls back to: a TV whose mirror control port 21100
 * answers is reported with the name given; one where nothing answers is not supported.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckIpValidTest {

    private TvFixture fx;
    private StandInTv tv;
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final CheckIpValid checkIpValid = new CheckIpValid();

    @Before
    public void setUp() throws Exception {
        fx = new TvFixture();
        fx.timeoutMillis = 30000;
        tv = fx.startTv(TvFixture.mirrorSettings("Mirror", 0, 10), "mirror");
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
        fx.close();
    }

    @Test
    public void answeringTvIsReportedWithItsName() {
        checkIpValid.checkIp(tv.address, tv.friendlyName());
        fx.waitUntil("an answer", () -> !events.isEmpty());
        assertEquals(List.of("report " + tv.address + " " + tv.friendlyName()), events);
    }

    @Test
    public void silentAddressIsNotSupported() {
        String silent = TvFixture.randomLoopback();
        checkIpValid.checkIp(silent, "none");
        fx.waitUntil("an answer", () -> !events.isEmpty());
        assertEquals(List.of("not supported " + silent), events);
    }
}
