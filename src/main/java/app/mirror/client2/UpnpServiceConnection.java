/*
 * Binds the main service to the UPnP service. On connection it stores the binder both as the UPnP
 * service and as the foreground service, tells each registered callback, sets up the control point
 * and moves the UPnP service to the foreground with the service's notification.
 */
package app.mirror.client2;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.pelvalix.mirror.dlna.interfaces.IService;
import com.pelvalix.mirror.dlna.services.MainService;
import com.pelvalix.mirror.dlna.services.SkyUpnpService;

import org.jupnp.android.AndroidUpnpService;

public class UpnpServiceConnection implements ServiceConnection {
    public final MainService service;

    public UpnpServiceConnection(MainService service) {
        this.service = service;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        // The same binder is cast to two types, so it must implement both AndroidUpnpService and
        // SkyUpnpServiceBinder, or a ClassCastException follows.
        service.skyUpnpService = (AndroidUpnpService) binder;
        service.skyUpnpServiceFore = ((SkyUpnpService.SkyUpnpServiceBinder) binder).getService();
        if (service.iservice.getCallbacks() != null) {
            for (IService.ICallback listener : service.iservice.getCallbacks()) {
                if(listener != null)
                    listener.onUpnpServiceConnected(service.iservice);
            }
        }
        // The control point is set up only after the callbacks have been told that the service is
        // connected.
        service.initControlPoint();
        service.skyUpnpServiceFore.startForeground(11, service.getNotification());
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Disconnection is only logged; skyUpnpService and skyUpnpServiceFore keep their old
        // references.
        Log.v("zhll", "onServiceDisconnected: " + className);
    }
}
