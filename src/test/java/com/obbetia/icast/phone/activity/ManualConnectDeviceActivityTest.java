/*
 * Drives ManualConnectDeviceActivity under Robolectric once the TV has been found: first an
 * address that is not the TV's is typed into the four octet fields, then the TV's own. The wrong
 * address must show the two-line failure toast, leave the button reading 连接 and leave no connected
 * device. The right one must make the app store the address, clear the found devices and search
 * again, then connect once the TV re-announces.
 */
package com.obbetia.icast.phone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.icast.phone.R;
import com.pelvalix.mirror.dlna.manager.DeviceControllerManager;
import com.pelvalix.mirror.dlna.util.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.tv.StandInTv;
import testsupport.TvFixture;

/** Connect by IP: only a TV already found connects; any other address fails with the code's message. */
@RunWith(RobolectricTestRunner.class)
public class ManualConnectDeviceActivityTest {

    /**
     * Expects a dotted address with four parts; each part goes into its own field before the
     * connect layout is clicked.
     */
    private static void typeAndConnect(ManualConnectDeviceActivity screen, String ip) {
        String[] octets = ip.split("\\.");
        screen.mTxtTvIp0.setText(octets[0]);
        screen.mTxtTvIp1.setText(octets[1]);
        screen.mTxtTvIp2.setText(octets[2]);
        screen.mTxtTvIp3.setText(octets[3]);
        screen.mStartPingLayout.performClick();
    }

    /**
     * Reads one line of the latest custom toast by view id, or returns null if no toast has shown
     * yet, so waitUntil can keep polling.
     */
    private static String toastLine(int id) {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void wrongIpFailsAndTheFoundTvsIpConnects() throws Exception {
        try (TvFixture fx = new TvFixture()) {
            StandInTv tv = fx.startTv("Study", "upnp", "command");
            fx.startApp();
            fx.find(tv);
            ManualConnectDeviceActivity screen = Robolectric.buildActivity(ManualConnectDeviceActivity.class).setup().get();

            String[] o = tv.address.split("\\.");
            // Keeps the first three octets and changes the last to a different value from 1 to
            // 254, for example 10 becomes 11 and 254 becomes 1.
            String wrongIp = o[0] + "." + o[1] + "." + o[2] + "." + (Integer.parseInt(o[3]) % 254 + 1);
            typeAndConnect(screen, wrongIp);
            fx.waitUntil("connect failure shown", () -> "手机与电视连接失败".equals(toastLine(R.id.txt_title_toast_2_line)));
            assertEquals("请确认网络或者路由器故障", toastLine(R.id.txt_subtitle_toast_2_line));
            assertEquals("连接", screen.mTxtStartPing.getText().toString());
            assertNull(DeviceControllerManager.getInstance().getConnectDevice());

            // the found TV's address: the app searches again (the TV answers) and connects to it
            typeAndConnect(screen, tv.address);
            fx.waitUntil("search restarted", () -> tv.address.equals(SpUtil.getString(fx.app, "CONNECT_PREPARE_DEVICE_IP"))
                    && fx.upnp().getRegistry().getRemoteDevices().isEmpty());
            fx.announce(tv);
            fx.waitConnected(tv);
            fx.waitUntil("connect success shown", () -> "手机与电视连接成功".equals(toastLine(R.id.txt_title_toast_2_line)));
        }
    }
}
