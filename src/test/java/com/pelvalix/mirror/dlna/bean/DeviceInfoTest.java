package com.pelvalix.mirror.dlna.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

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
 * A found TV is listed and connected to by the name and model description of its UPnP
 * description and by the host that description was fetched from.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void takesNameDescriptionAndIpFromTheDevice() throws Exception {
        RemoteDevice device = renderer("Living Room-DLNA", new ModelDetails("TV", "Obbetia smart TV", "1"));

        DeviceInfo info = new DeviceInfo(device);

        assertSame(device, info.getDevice());
        assertEquals("Living Room-DLNA", info.getName());
        assertEquals("127.0.0.2", info.getDeviceIP());
        assertEquals("Obbetia smart TV", info.getModelDescription());
    }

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
