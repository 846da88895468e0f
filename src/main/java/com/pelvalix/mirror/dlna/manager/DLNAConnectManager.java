/*
 * Bridges the inherited DLNA discovery callbacks to one listener held in a static field, wrapping
 * each found or lost RemoteDevice in a DeviceInfo. For an added device it posts work to mHandler
 * that starts a TV-info query, tries to fill in the model from the JSON reply, reports the device
 * and closes the query socket. Play and command requests look up the device's AVTransport service
 * and hand off to the inherited overloads.
 */
package com.pelvalix.mirror.dlna.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pelvalix.mirror.dlna.bean.DeviceInfo;
import com.pelvalix.mirror.dlna.bean.KeyData;
import com.pelvalix.mirror.dlna.helper.DlnaHelper;
import com.pelvalix.mirror.dlna.interfaces.IDeviceConnectListener;
import com.pelvalix.mirror.dlna.interfaces.IPushResourceCallBack;
import com.pelvalix.mirror.dlna.task.GetTvInfoDLNATask;

import org.json.JSONException;
import org.json.JSONObject;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.RemoteService;
import org.jupnp.model.types.UDAServiceType;

public class DLNAConnectManager extends DlnaHelper {

    /**
     * Static, so the latest constructor or setter call replaces the listener for every instance.
     */
    private static DLNADeciveResult mDlnaDeciveResult;

    public interface DLNADeciveResult {
        void addDeviceInfoResult(DeviceInfo deviceInfo);

        void removeDeviceInfoResult(DeviceInfo deviceInfo);
    }

    public static void setDlnaDeciveResult(DLNADeciveResult dlnaDeciveResult) {
        mDlnaDeciveResult = dlnaDeciveResult;
    }

    public DLNAConnectManager(Context context, DLNADeciveResult dlnaDeciveResult) {
        mDlnaDeciveResult = dlnaDeciveResult;
    }

    @Override
    public void addDeviceInfoResult(final RemoteDevice remoteDevice) {
        Log.d("dlna", "addDeviceInfoResult: ");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                GetTvInfoDLNATask task = new GetTvInfoDLNATask();
                // A null device ends the run before any query, report or socket close.
                if (remoteDevice == null) {
                    return;
                }
                DeviceInfo deviceInfo = new DeviceInfo(remoteDevice);
                task.setTvInfoListener(deviceInfo.getDeviceIP(), KeyData.getKey(
                        "TVInfo", "GetTVInfo"),
                        new IDeviceConnectListener.GetTvInfoListener() {
                            @Override
                            public void onGetTvInfo(String result) {
                                try {
                                    // The reply must hold a "param" key whose value is itself JSON
                                    // text with a "model" key; a missing key throws JSONException,
                                    // which is caught below and leaves the model unset.
                                    JSONObject root = new JSONObject(result);
                                    String jsParam = root.getString("param");
                                    if (TextUtils.isEmpty(jsParam)) {
                                        return;
                                    }
                                    JSONObject paramObj = new JSONObject(jsParam);
                                    String model = paramObj.getString("model");
                                    if (!TextUtils.isEmpty(model)) {
                                        deviceInfo.setDeviceModel(model);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onGetTvInfoError(Exception exception) {

                            }
                        });
                // The device is reported right after the query is registered, so a model set by
                // the reply lands on the same DeviceInfo object the listener already holds.
                if (mDlnaDeciveResult != null) {
                    mDlnaDeciveResult.addDeviceInfoResult(deviceInfo);
                }
                task.closeSocket();
            }
        });
    }

    @Override
    public void removeDeviceInfoResult(RemoteDevice remoteDevice) {
        if (remoteDevice == null) {
            return;
        }
        // A fresh DeviceInfo, not the one reported on add, so the listener has to match it by its
        // fields rather than by identity.
        DeviceInfo deviceInfo = new DeviceInfo(remoteDevice);
        if (mDlnaDeciveResult != null) {
            mDlnaDeciveResult.removeDeviceInfoResult(deviceInfo);
        }
    }

    /**
     * True only when both the wrapper and its RemoteDevice are non-null; use it before sendCmd or
     * play, which dereference getDevice().
     */
    public boolean checkDevice(DeviceInfo deviceInfo) {
        return (deviceInfo != null && deviceInfo.getDevice() != null);
    }

    public RemoteService getServiceByDevice(RemoteDevice device) {
        // Looks the service up by its UDA type name, yielding null when the device offers no
        // AVTransport service.
        return device.findService(new UDAServiceType("AVTransport"));
    }

    @Override
    public void searchDeviceError() {

    }

    /**
     * 通过设备的AVTransport服务发送命令
     */
    public void sendCmd(DeviceInfo deviceInfo, String cmd, String param,
                        IPushResourceCallBack.ITransportCallBack callBack) {
        sendCmd(getServiceByDevice(deviceInfo.getDevice()), cmd, param, callBack);
    }

    /**
     * 连接设备后， 进行投放资源
     */
    public void play(DeviceInfo deviceInfo, String path, String title, IPushResourceCallBack.IPlayCallBack callBack) {
        RemoteService mediaService = getServiceByDevice(deviceInfo.getDevice());
        play(mediaService, path, title, callBack);
    }

}
