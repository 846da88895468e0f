/*
 * Discovery results arrive as DeviceInfo objects. The search error callback carries no cause and
 * no code.
 */
package com.pelvalix.mirror.dlna.interfaces;

import com.pelvalix.mirror.dlna.bean.DeviceInfo;

/**
 * Told of each TV found on the network, and of a search that failed.
 */
public interface IDeviceInfoCallBack {
    void onDeviceConnectResult(DeviceInfo deviceInfo);

    void onSearchDeviceError();
}
