package com.pelvalix.mirror.dlna.bean;

import static org.junit.Assert.assertEquals;

import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.RemoteDeviceIdentity;
import org.jupnp.model.meta.RemoteService;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;

/**
 * A found TV is listed by the name and model description of its UPnP description (the listing
 * itself: FindAndConnectTvTest); a device whose description has none must not break that.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void aDeviceWithoutModelDescriptionGivesAnEmptyOne() throws Exception {
        // TvInfoCallback tests the description with contains() for every device it is told of.
        DeviceInfo info = new DeviceInfo(renderer("Other TV", new ModelDetails("TV")));

        assertEquals("", info.getModelDescription());
    }

    private static RemoteDevice renderer(String name, ModelDetails model) throws Exception {
        RemoteDeviceIdentity identity = new RemoteDeviceIdentity(
                new UDN("11111111-2222-3333-4444-555555555555"), 1800,
                new URL("http://127.0.0.2:49152/description.xml"), null, null);
        return new RemoteDevice(identity, new UDADeviceType("MediaRenderer", 1),
                new DeviceDetails(name, new ManufacturerDetails("Obbetia"), model), (RemoteService[]) null);
    }
}
