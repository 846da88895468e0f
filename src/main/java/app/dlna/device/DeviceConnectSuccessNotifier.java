/*
 * Runnable that reports a successful connection by calling onConnectSuccess with the same
 * DeviceInfo on each of the manager's connect-result listeners; ConnectFailureNotifier plays the
 * matching failure role.
 */
package app.dlna.device;

import com.pelvalix.mirror.dlna.bean.DeviceInfo;
import com.pelvalix.mirror.dlna.interfaces.IDeviceConnectListener;
import com.pelvalix.mirror.dlna.manager.DLNASocketManager;

public class DeviceConnectSuccessNotifier implements Runnable {

    public final DLNASocketManager manager;
    public final DeviceInfo deviceInfo;

    public DeviceConnectSuccessNotifier(DLNASocketManager manager, DeviceInfo deviceInfo) {
        this.manager = manager;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void run() {
        for (IDeviceConnectListener.ConnectResultListener listener : manager.connectResultListeners) {
            listener.onConnectSuccess(deviceInfo);
        }
    }
}
