/*
 * Finds devices through MultiPriScreenClientService. init stores the context, then starts and
 * binds that service. When the binding connects, the binder is cast to DeviceL to reach the
 * service, and callBack is registered on it. Each string the service posts is wrapped as a
 * MultiDeviceInfo and passed to the FindDeviceListCallback, if one is set. The class is a lazily
 * created singleton whose onDestroy undoes the binding.
 */
package com.jalvovia.shz.multicast.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.jalvovia.shz.multicast.callback.FindDeviceListCallback;
import com.jalvovia.shz.multicast.model.MultiDeviceInfo;
import com.jalvovia.shz.multicast.services.MultiPriScreenClientService;

public class MultiCastFindDeviceHelper {
    public MultiPriScreenClientService deviceService;
    public boolean bindService;
    public MultiPriScreenClientService.DeviceL deviceL;
    public static MultiCastFindDeviceHelper instance;
    public Context mContext;
    public FindDeviceListCallback mFindDeviceListCallback;
    public static MultiCastFindDeviceHelper getInstance(){
        if(null == instance){
            instance = new MultiCastFindDeviceHelper();
        }
        return instance;
    }
    public void init(Context context){
        mContext = context;
        startMultiPri();
    }

    public void setFindDeviceListCallback(FindDeviceListCallback callback){
        mFindDeviceListCallback = callback;
    }
    public void onDestroy(){
        unBindService();
    }

    /**
     * Runs for each discovery message. The raw string goes to the MultiDeviceInfo constructor with
     * false, and results are dropped while no list callback is set.
     */
    public MultiPriScreenClientService.CallBack callBack = new MultiPriScreenClientService.CallBack() {
        @Override
        public void postMessage(String str) {
            Log.e("multicast", "find device ----------------->" + str);

            MultiDeviceInfo deviceInfo = new MultiDeviceInfo(str, false);
            if(mFindDeviceListCallback != null){
                mFindDeviceListCallback.onFindDeviceListCallback(deviceInfo);
            }
        }
    };
    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (deviceService != null) {
                deviceService.unRegisterCallBack(callBack);
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder must be a DeviceL, so the service has to run in this process for the cast
            // to succeed.
            deviceL = (MultiPriScreenClientService.DeviceL) service;
            deviceService = deviceL.getMyService();
            deviceService.registerCallBack(callBack);
        }
    };

    private void startMultiPri() {
        Intent intent = new Intent(mContext, MultiPriScreenClientService.class);
        // Starting the service as well as binding it keeps it running after unbindService.
        mContext.startService(intent);
        // The bind result is saved so that unBindService runs only after a successful bind.
        bindService = mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
    private void unBindService() {
        if (bindService) {
            if (serviceConnection != null) {
                mContext.unbindService(serviceConnection);
            }
        }
    }
}
