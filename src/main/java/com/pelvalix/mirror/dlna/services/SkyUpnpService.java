/*
 * Subclass of the jUPnP Android service that supplies SkyUpnpConfiguration as its configuration.
 * It returns its own binder, which exposes this concrete service as well as the inherited
 * upnpService. Exceptions and errors thrown during the parent's shutdown are caught and printed
 * instead of being passed on.
 */
package com.pelvalix.mirror.dlna.services;

import android.content.Intent;
import android.os.IBinder;

import app.mirror.client2.SkyUpnpConfiguration;

import org.jupnp.UpnpService;
import org.jupnp.android.AndroidUpnpServiceConfiguration;
import org.jupnp.android.AndroidUpnpServiceImpl;

public class SkyUpnpService extends AndroidUpnpServiceImpl {
    /**
     * UPnP service type names for AV transport, rendering control and connection manager.
     */
    public static final String TYPE_AV_TRANSPORT = "AVTransport";
    public static final String TYPE_RENDERING_CONTROL = "RenderingControl";
    public static final String TYPE_CONNECTION_MANAGET = "ConnectionManager";

    @Override
    public IBinder onBind(Intent intent) {
        return new SkyUpnpServiceBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        try {
            // Catching Error as well as Exception keeps failures inside the parent's teardown from
            // escaping onDestroy.
            super.onDestroy();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public AndroidUpnpServiceConfiguration createConfiguration() {
        return new SkyUpnpConfiguration(this);
    }

    /**
     * getService gives binders direct access to this subclass. get returns the upnpService field
     * inherited from AndroidUpnpServiceImpl.
     */
    public class SkyUpnpServiceBinder extends AndroidUpnpServiceImpl.Binder {
        public SkyUpnpService getService() {
            return SkyUpnpService.this;
        }

        @Override
        public UpnpService get() {
            return upnpService;
        }
    }
}
