/*
 * Static helper that checks network and device state before turning a key name into a
 * RemoteKeyEvent and sending it through DeviceControllerManager.
 */
package com.obbetia.icast.phone.control;

import com.obbetia.icast.phone.IcastApplication;
import com.obbetia.icast.phone.utils.NetworkUtil;
import com.obbetia.icast.phone.utils.ToastUtils;
import com.pelvalix.mirror.dlna.bean.KeyData;
import com.pelvalix.mirror.dlna.manager.DeviceControllerManager;

/**
 * 反向投屏页面的按键（菜单、主页、返回）：与遥控器一样，以 "RemoteKeyEvent" 发给已连接的电视。
 */
public class ReverseScreenKeyControl {

    /**
     * Sent only over Wi-Fi with a connected device; otherwise a toast is shown (no Wi-Fi) or the
     * key is dropped (no device).
     */
    public static void sendKey(String key) {
        // Both checks use the application context from IcastApplication.sApp, so this must run
        // after the application is created; the toast says the phone is not on the LAN.
        if (!NetworkUtil.isNetworkConnected(IcastApplication.sApp)
                || !NetworkUtil.getNetworkTypeStr(IcastApplication.sApp).equals("wifi")) {
            ToastUtils.showGlobalShort("未连接局域网");
            return;
        }
        DeviceControllerManager instance = DeviceControllerManager.getInstance();
        if (instance.getConnectDevice() == null) {
            return;
        }
        instance.sendRemoteControl(KeyData.getKey("RemoteKeyEvent", key));
    }
}
