/*
 * Wires the main service into the helper once bound. It stores the binder both as the IService
 * interface and as the unwrapped service object, then starts the device list lookup and moves the
 * service to the foreground. On disconnection only iService is cleared, so mainService keeps its
 * last value.
 */
package dlna.callback;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.pelvalix.mirror.dlna.helper.DlnaHelper;
import com.pelvalix.mirror.dlna.interfaces.IService;
import com.pelvalix.mirror.dlna.services.MainService;

public class MainServiceConnection implements ServiceConnection {

    public final DlnaHelper dlnaHelper;

    public MainServiceConnection(DlnaHelper helper) {
        dlnaHelper = helper;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The same binder object is cast twice, so it must be both an IService and a
        // MainService.ServiceImpl.
        dlnaHelper.iService = (IService) service;
        dlnaHelper.mainService = ((MainService.ServiceImpl) service).getService();
        Log.i("dlna", " ***mMainServiceConnection---onServiceConnected ");
        dlnaHelper.getDLNADeviceList();
        // 11 is the notification id given to startForeground; the notification itself comes from
        // the helper.
        dlnaHelper.mainService.startForeground(11, dlnaHelper.getNotification());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.i("dlna", " ***mMainServiceConnection---onServiceDisconnected ");
        dlnaHelper.iService = null;
    }
}
