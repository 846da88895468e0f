/*
 * Clients register ICallback objects to hear about renderers appearing and disappearing, selection
 * changes and UPnP readiness. The selected device is tracked by its title string, not by a
 * RemoteDevice, so setSelectedDevice and onSelectedDeviceChanged both work with titles.
 */
package com.pelvalix.mirror.dlna.interfaces;

import org.jupnp.android.AndroidUpnpService;
import org.jupnp.model.meta.RemoteDevice;

import java.util.ArrayList;

/**
 * What MainService hands its bound clients: the UPnP service, the renderers found so far, the
 * selected device and the callbacks told about them.
 */
public interface IService {

    void addCallback(ICallback callback);

    void removeCallback(ICallback callback);

    void removeAllCallback();

    void setSelectedDevice(String title);

    String getSelectedDevice();

    /**
     * Null until SkyUpnpService is connected.
     */
    AndroidUpnpService getUpnpService();

    ArrayList<RemoteDevice> getRemoteRenderers();

    void searchDevices();

    /**
     * onUpnpServiceConnected passes the IService itself back, so a callback can use getUpnpService
     * and the renderer list from that point.
     */
    interface ICallback {
        void onRemoteRendererAdded(RemoteDevice device);

        void onRemoteRendererRemoved(RemoteDevice device);

        void onSelectedDeviceChanged(String title);

        void onUpnpServiceConnected(IService service);
    }
}
