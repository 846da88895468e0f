package testsupport;

import static org.junit.Assert.assertEquals;

import com.pelvalix.mirror.dlna.bean.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.tv.StandInTv;

@RunWith(RobolectricTestRunner.class)
public class TvFixtureTest {

    @Test
    public void connectsToOneTv() throws Exception {
        try (TvFixture fx = new TvFixture()) {
            StandInTv tv = fx.startTv("Fixture", "upnp", "command");
            fx.startApp();
            DeviceInfo d = fx.connect(tv);
            assertEquals("Fixture-DLNA", d.getName());
            assertEquals("MT9632", d.getDeviceChip());
        }
    }
}
