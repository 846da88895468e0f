/*
 * Keeps the main service's list of remote renderers in step with UPnP discovery. When a remote
 * device of type MediaRenderer appears or disappears, it updates iservice and tells each
 * registered callback. Other remote and local devices only pass through the listener's generic
 * added and removed hooks, and updates and shutdown events are only logged or ignored.
 */
package app.mirror.client2;

import android.util.Log;

import com.pelvalix.mirror.dlna.interfaces.IService;
import com.pelvalix.mirror.dlna.services.MainService;

import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.registry.DefaultRegistryListener;
import org.jupnp.registry.Registry;

public class UpnpRegistryListener extends DefaultRegistryListener {
    public final MainService service;

    public UpnpRegistryListener(MainService service) {
        this.service = service;
    }

    @Override
    public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
        // The generic deviceAdded hook is called explicitly so that it still runs next to the
        // renderer handling.
        deviceAdded(registry, device);
        Log.v("zhll","Find remote device: "+ device.getDetails().getFriendlyName()
        + ", Device type: " + device.getType().getType());
        // The match is exact and case-sensitive on the type name; other types are only logged.
        if(device.getType().getType().equals("MediaRenderer")) {
            service.iservice.addRemoteRenderer(device);
            // A null callback list skips notification, and null entries in the list are passed
            // over.
            if (service.iservice.getCallbacks() != null) {
                for (IService.ICallback listener : service.iservice.getCallbacks()) {
                    if(listener != null)
                        listener.onRemoteRendererAdded(device);
                }
            }
        }
    }

    @Override
    public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
        // Removal mirrors addition: first the generic hook, then the renderer list, then each
        // non-null callback.
        deviceRemoved(registry, device);
        Log.v("zhll","Remove remote device: "+ device.getDetails().getFriendlyName()
                + ", Device type: " + device.getType().getType());
        if(device.getType().getType().equals("MediaRenderer")) {
            service.iservice.removeRemoteRenderer(device);
            if (service.iservice.getCallbacks() != null) {
                for (IService.ICallback listener : service.iservice.getCallbacks()) {
                    if(listener != null)
                        listener.onRemoteRendererRemoved(device);
                }
            }
        }
    }

    /**
     * Updates to a device are ignored, so a renderer's entry stays as it was when added.
     */
    @Override
    public void remoteDeviceUpdated(Registry registry, RemoteDevice device) {

    }

    @Override
    public void localDeviceAdded(Registry registry, LocalDevice device) {
        // Local devices go only through the generic hooks and are never added to the renderer
        // list.
        deviceAdded(registry, device);
    }

    @Override
    public void localDeviceRemoved(Registry registry, LocalDevice device) {
        deviceRemoved(registry, device);
    }

    @Override
    public void beforeShutdown(Registry registry) {
        Log.v("zhll","beforeShutdown");
    }

    @Override
    public void afterShutdown() {
        Log.v("zhll","afterShutdown");
    }
}
