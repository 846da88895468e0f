/*
 * A single-method listener that gets a MultiDeviceInfo for each discovery event.
 */
package com.jalvovia.shz.multicast.callback;

import com.jalvovia.shz.multicast.model.MultiDeviceInfo;

/**
 * Told of each receiver that announces itself on the multicast group.
 */
public interface FindDeviceListCallback {
    void onFindDeviceListCallback(MultiDeviceInfo deviceInfo);
}
