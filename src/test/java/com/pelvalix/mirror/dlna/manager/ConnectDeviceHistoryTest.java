/*
 * Checks that DeviceControllerManager.connectDeviceHistory reports "Device history is null"
 * through onConnectError once the app runs on Wi-Fi with no TV saved for it.
 */
package com.pelvalix.mirror.dlna.manager;

import static org.junit.Assert.assertEquals;

import com.pelvalix.mirror.dlna.bean.DeviceInfo;
import com.pelvalix.mirror.dlna.interfaces.IDeviceConnectListener;
import com.pelvalix.mirror.dlna.util.DLNANetworkUtils;
import com.pelvalix.mirror.dlna.util.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.TvFixture;

@RunWith(RobolectricTestRunner.class)
public class ConnectDeviceHistoryTest {

    /** SpUtil gives "" for a key never stored: with no saved TV on this Wi-Fi the history connect fails at once. */
    @Test
    public void noSavedTvOnThisWifiIsReported() throws Exception {
        try (TvFixture fx = new TvFixture()) {
            fx.startApp();
            // Saves the current SSID as the connect Wi-Fi, so the only thing missing is the saved
            // device.
            SpUtil.putString(fx.app, "CONNECT_DEVICE_WIFI", DLNANetworkUtils.getConnectWifiSsid(fx.app));
            String[] error = new String[1];
            DeviceControllerManager.getInstance().connectDeviceHistory(new IDeviceConnectListener.ConnectResultListener() {
                @Override
                public void onConnectSuccess(DeviceInfo deviceInfo) {
                }

                @Override
                public void onConnectError(Exception e) {
                    error[0] = e.getMessage();
                }
            });
            // There is no wait before this assert, so the error must reach the listener before
            // connectDeviceHistory returns.
            assertEquals("Device history is null", error[0]);
        }
    }
}
