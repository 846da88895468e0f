/*
 * Gives callers one shared entry point for finding devices, connecting to one and stopping the
 * connection, all by handing work to the singleton find and connect helpers. Finding sets the list
 * callback on MultiCastFindDeviceHelper and then calls its init. Connecting, stopping, teardown
 * and screen-capture results all go to the one MultiCastConnectDeviceHelper instance. A static
 * isMultiCast flag holds a multicast on/off state that any caller can set or read.
 */
package com.jalvovia.shz.multicast.manager;

import android.content.Context;
import android.content.Intent;

import com.jalvovia.shz.multicast.callback.FindDeviceListCallback;
import com.jalvovia.shz.multicast.callback.MultiCastConnectDeviceCallback;
import com.jalvovia.shz.multicast.helper.MultiCastConnectDeviceHelper;
import com.jalvovia.shz.multicast.helper.MultiCastFindDeviceHelper;
import com.jalvovia.shz.multicast.model.MultiDeviceInfo;

public class MultiCastManager {

    /**
     * Created lazily by getInstance on first use, then the same object is returned on every later
     * call.
     */
    public static MultiCastManager instance = null;

    public static MultiCastManager getInstance() {
        if (null == instance) {
            instance = new MultiCastManager();
        }
        return instance;
    }

    /**
     * Static, so the value is shared by every caller no matter which instance calls
     * setIsMultiCast.
     */
    public static boolean isMultiCast = false;

    /**
     * 查找设备
     * @param context
     * @param findDeviceListCallback
     */
    public void findDevice(Context context,FindDeviceListCallback findDeviceListCallback){
        // The callback is set before init, so it is already in place when the helper starts its
        // search.
        MultiCastFindDeviceHelper multiCastFindDeviceHelper = MultiCastFindDeviceHelper.getInstance();
        multiCastFindDeviceHelper.setFindDeviceListCallback(findDeviceListCallback);
        multiCastFindDeviceHelper.init(context);
    }

    /**
     * 连接设备
     * @param context
     * @param multiDeviceInfo
     * @param multiCastConnectDeviceCallback
     */
    public void startConnectDevice(Context context, MultiDeviceInfo multiDeviceInfo, MultiCastConnectDeviceCallback multiCastConnectDeviceCallback){
        // The same helper instance gets the callback and then init, so the callback is in place
        // before the connection to multiDeviceInfo starts.
        MultiCastConnectDeviceHelper.getInstance().setMultiCastConnectDeviceCallback(multiCastConnectDeviceCallback);
        MultiCastConnectDeviceHelper.getInstance().init(context,multiDeviceInfo);
    }

    public void onDestroy(){
        MultiCastConnectDeviceHelper.getInstance().onDestroy();
    }

    public void stopConnectDevice(){
        MultiCastConnectDeviceHelper.getInstance().stopMultiCast();
    }

    /**
     * Passes the activity result through unchanged, together with the screen density, size, bit
     * rate and local IP, to the connect helper.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, int mScreenDensity, int mScreenWidth, int mScreenHeight, int mBitRate, String myIp){
        MultiCastConnectDeviceHelper.getInstance().onActivityResult(requestCode, resultCode, data,  mScreenDensity,  mScreenWidth,  mScreenHeight,  mBitRate,myIp);
    }

    public void setIsMultiCast(boolean seboo){
        isMultiCast = seboo;
    }

    public boolean getIsMultiCast(){
        return isMultiCast;
    }
}
