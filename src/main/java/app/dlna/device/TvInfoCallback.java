/*
 * Handles the reply to a TV-info request for one discovered device. Both outcomes run the same
 * steps. First the manager fills in the DeviceInfo, from the reply text on success or from null on
 * error. Next the device is added to the manager's list if its name or model description
 * qualifies. It then becomes the connected device if it matches a pending IP or the saved
 * connection. The request's socket is closed last.
 */
package app.dlna.device;

import android.text.TextUtils;
import android.util.Log;

import com.pelvalix.mirror.dlna.bean.DeviceInfo;
import com.pelvalix.mirror.dlna.interfaces.IDeviceConnectListener;
import com.pelvalix.mirror.dlna.task.GetTvInfoDLNATask;
import com.pelvalix.mirror.dlna.util.SpUtil;

public class TvInfoCallback implements IDeviceConnectListener.GetTvInfoListener {

    public final TvInfoFetchTask tvInfoFetchTask;
    public final DeviceInfo deviceInfo;
    public final GetTvInfoDLNATask getTvInfoDLNATask;

    public TvInfoCallback(TvInfoFetchTask tvInfoFetchTask, DeviceInfo deviceInfo, GetTvInfoDLNATask getTvInfoDLNATask) {
        this.tvInfoFetchTask = tvInfoFetchTask;
        this.deviceInfo = deviceInfo;
        this.getTvInfoDLNATask = getTvInfoDLNATask;
    }

    @Override
    public void onGetTvInfo(String result) {
        tvInfoFetchTask.manager.formatDevice(deviceInfo, result);
        Log.i("totem", deviceInfo.getName() + "--->" + deviceInfo.getModelDescription());
        // && binds tighter than ||, so a device qualifies if its name ends with "-DLNA", or if its
        // description contains "Obbetia" whatever its name.
        if (!TextUtils.isEmpty(deviceInfo.getName()) && deviceInfo.getName().endsWith("-DLNA") || deviceInfo.getModelDescription().contains("Obbetia")) {
            tvInfoFetchTask.manager.addDevice(deviceInfo);
        }
        // A non-empty pending IP means ConnectToDeviceTask asked for a device. That check takes
        // priority over the saved IP and name. The key is cleared after a match, so later results
        // fall back to the saved IP and name check.
        String mPrepareIP = SpUtil.getString(tvInfoFetchTask.manager.mContext, "CONNECT_PREPARE_DEVICE_IP");
        String connectName = SpUtil.getString(tvInfoFetchTask.manager.mContext, "CONNECT_DEVICE_NAME");
        if (!TextUtils.isEmpty(mPrepareIP)) {
            if (deviceInfo.getDeviceIP().equals(mPrepareIP)) {
                tvInfoFetchTask.manager.setConnectDevice(deviceInfo);
                SpUtil.putString(tvInfoFetchTask.manager.mContext, "CONNECT_PREPARE_DEVICE_IP", "");
            }
        } else {
            // With no pending IP, the device must match both the manager's current connect IP and
            // the saved device name. For example, a device at the same IP whose name has changed
            // is not reconnected.
            if (deviceInfo.getDeviceIP().equals(tvInfoFetchTask.manager.getConnectIp())) {
                if (deviceInfo.getName().equals(connectName)) {
                    tvInfoFetchTask.manager.setConnectDevice(deviceInfo);
                }
            }
        }
        getTvInfoDLNATask.closeSocket();
    }

    @Override
    public void onGetTvInfoError(Exception e) {
        // Passing null lets the manager fill in the DeviceInfo without reply data. The list filter
        // and the connection matching below then run as they do on success.
        tvInfoFetchTask.manager.formatDevice(deviceInfo, null);
        if (!TextUtils.isEmpty(deviceInfo.getName()) && deviceInfo.getName().endsWith("-DLNA") || deviceInfo.getModelDescription().contains("Obbetia")) {
            tvInfoFetchTask.manager.addDevice(deviceInfo);
        }

        String mPrepareIP = SpUtil.getString(tvInfoFetchTask.manager.mContext, "CONNECT_PREPARE_DEVICE_IP");
        String connectName = SpUtil.getString(tvInfoFetchTask.manager.mContext, "CONNECT_DEVICE_NAME");
        if (!TextUtils.isEmpty(mPrepareIP)) {
            if (deviceInfo.getDeviceIP().equals(mPrepareIP)) {
                tvInfoFetchTask.manager.setConnectDevice(deviceInfo);
                SpUtil.putString(tvInfoFetchTask.manager.mContext, "CONNECT_PREPARE_DEVICE_IP", "");
            }
        } else {
            if (deviceInfo.getDeviceIP().equals(tvInfoFetchTask.manager.getConnectIp())) {
                if (deviceInfo.getName().equals(connectName)) {
                    tvInfoFetchTask.manager.setConnectDevice(deviceInfo);
                }
            }
        }
        getTvInfoDLNATask.closeSocket();
    }
}
