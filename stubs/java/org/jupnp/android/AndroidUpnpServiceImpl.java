/*
 * Small replacement for Cling's Android glue (org.fourthline.cling.android.AndroidUpnpServiceImpl),
 * which no registry serves; moved to jupnp's package names. An Android Service that runs jupnp's own
 * UpnpServiceImpl, built with createConfiguration(), from onCreate to onDestroy and hands it to bound
 * clients through its Binder. All UPnP work is jupnp's.
 */
package org.jupnp.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.registry.Registry;

public class AndroidUpnpServiceImpl extends Service {

    protected UpnpService upnpService;

    @Override
    public void onCreate() {
        super.onCreate();
        // Cling's service built an AndroidRouter that follows the phone's network changes; this
        // one runs jupnp's own router.
        upnpService = new UpnpServiceImpl(createConfiguration());
        // jupnp 3 starts its router, registry and control point only when asked.
        upnpService.startup();
    }

    protected AndroidUpnpServiceConfiguration createConfiguration() {
        return new AndroidUpnpServiceConfiguration();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    @Override
    public void onDestroy() {
        upnpService.shutdown();
        super.onDestroy();
    }

    protected class Binder extends android.os.Binder implements AndroidUpnpService {

        @Override
        public UpnpService get() {
            return upnpService;
        }

        @Override
        public Registry getRegistry() {
            return upnpService.getRegistry();
        }

        @Override
        public ControlPoint getControlPoint() {
            return upnpService.getControlPoint();
        }
    }
}
