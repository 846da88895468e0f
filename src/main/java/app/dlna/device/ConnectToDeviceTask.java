/*
 * Starts a connection to a device by IP. An IP missing from the manager's device list gets a
 * failure notice posted to the manager's handler. A known IP is saved as the pending IP, and then
 * a device search starts.
 */
package app.dlna.device;

import com.pelvalix.mirror.dlna.manager.DLNASocketManager;
import com.pelvalix.mirror.dlna.util.SpUtil;

public class ConnectToDeviceTask implements Runnable {

    public final DLNASocketManager manager;
    public final String deviceIp;

    public ConnectToDeviceTask(DLNASocketManager manager, String deviceIp) {
        this.manager = manager;
        this.deviceIp = deviceIp;
    }

    @Override
    public void run() {
        if (!manager.isInDeviceList(deviceIp)) {
            manager.mHandler.post(new ConnectFailureNotifier(this));
            return;
        }
        // TvInfoCallback reads this key when search results arrive, connects to the device whose
        // IP matches, then clears the key.
        SpUtil.putString(manager.mContext, "CONNECT_PREPARE_DEVICE_IP", deviceIp);
        manager.findDevice();
    }
}
