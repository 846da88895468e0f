/*
 * Runnable run for each discovered UPnP remote device. It wraps the device in a DeviceInfo and
 * looks up the TV-info request path from KeyData. It then registers a TvInfoCallback on a
 * GetTvInfoDLNATask for the device's IP and that path. The callback applies the result and closes
 * the task's socket.
 */
package app.dlna.device;

import com.pelvalix.mirror.dlna.bean.DeviceInfo;
import com.pelvalix.mirror.dlna.bean.KeyData;
import com.pelvalix.mirror.dlna.manager.DLNASocketManager;
import com.pelvalix.mirror.dlna.task.GetTvInfoDLNATask;

import org.jupnp.model.meta.RemoteDevice;

public class TvInfoFetchTask implements Runnable {
    public final DLNASocketManager manager;
    public final RemoteDevice device;

    public TvInfoFetchTask(DLNASocketManager manager, RemoteDevice device) {
        this.manager = manager;
        this.device = device;
    }

    @Override
    public void run() {
        GetTvInfoDLNATask getTvInfoDLNATask = new GetTvInfoDLNATask();
        if (device == null) {
            return;
        }
        DeviceInfo deviceInfo = new DeviceInfo(device);
        String tvInfoURL = KeyData.getKey("TVInfo", "GetTVInfo");
        getTvInfoDLNATask.setTvInfoListener(deviceInfo.getDeviceIP(), tvInfoURL, new TvInfoCallback(this, deviceInfo, getTvInfoDLNATask));
    }
}
