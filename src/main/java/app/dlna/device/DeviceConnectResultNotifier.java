/*
 * Runnable that passes one DeviceInfo to every IDeviceInfoCallBack registered on the manager
 * through onDeviceConnectResult, in the list's iteration order and on whatever thread runs it.
 */
package app.dlna.device;

import com.pelvalix.mirror.dlna.bean.DeviceInfo;
import com.pelvalix.mirror.dlna.interfaces.IDeviceInfoCallBack;
import com.pelvalix.mirror.dlna.manager.DLNASocketManager;

public class DeviceConnectResultNotifier implements Runnable {
    public final DLNASocketManager manager;
    public final DeviceInfo deviceInfo;

    public DeviceConnectResultNotifier(DLNASocketManager manager, DeviceInfo deviceInfo) {
        this.manager = manager;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void run() {
        for (IDeviceInfoCallBack callBack : manager.deviceInfoCallBacks) {
            callBack.onDeviceConnectResult(deviceInfo);
        }
    }
}
