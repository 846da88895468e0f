package com.obbetia.icast.phone.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.TvFixture.rowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.activity.URLPushActivity;
import com.obbetia.icast.phone.fragment.HomePageFragment;
import com.obbetia.icast.phone.helper.CheckIsCommonCastHelper;
import com.obbetia.icast.phone.socket.RemoteHost;
import com.pelvalix.mirror.dlna.bean.DeviceInfo;
import com.pelvalix.mirror.dlna.manager.DeviceControllerManager;
import com.pelvalix.mirror.dlna.util.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.types.UDN;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.tv.StandInTv;
import testsupport.TvFixture;

/** Finding TVs and connecting to one through the device list dialog (DeviceListDialogHelper). */
@RunWith(RobolectricTestRunner.class)
public class FindAndConnectTvTest {

    TvFixture fx;
    StandInTv living, bedroom;

    @Before
    public void setUp() throws Exception {
        fx = new TvFixture();
        living = fx.startTv("Living room", "upnp", "command");
        bedroom = fx.startTv("Bedroom", "upnp", "command");
        fx.startApp();
    }

    @After
    public void tearDown() {
        fx.close();
    }

    /** Opens the device list dialog from a screen and announces both TVs; waits until both rows show. */
    private DeviceListDialogHelper openDialogAndFind() throws Exception {
        Activity screen = Robolectric.buildActivity(URLPushActivity.class).setup().get();
        DeviceListDialogHelper helper = new DeviceListDialogHelper();
        helper.showDeviceListDialog(screen);
        fx.announce(living, bedroom);
        fx.waitUntil("two rows", () -> rowNames(helper).size() == 2);
        return helper;
    }

    private static List<String> rowNames(DeviceListDialogHelper helper) {
        List<String> names = new ArrayList<>();
        RecyclerView rv = helper.mRvDeviceList;
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.item_device_info_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void twoTvsListedOnePickedSavedAndPickedAgainOnNextStart() throws Exception {
        DeviceListDialogHelper helper = openDialogAndFind();
        List<String> names = rowNames(helper);
        assertTrue(names.toString(), names.contains("Living room-DLNA") && names.contains("Bedroom-DLNA"));
        assertEquals(2, DeviceControllerManager.getInstance().getDeviceList().size());

        // the user taps the bedroom TV's row
        fx.pick(helper.mRvDeviceList, bedroom);
        fx.waitUntil("saved as default device", () -> bedroom.address.equals(RemoteHost.host));
        SharedPreferences defaults = fx.app.getSharedPreferences("default_device", 0);
        assertEquals("Bedroom-DLNA", defaults.getString("device_name", null));
        assertEquals(bedroom.address, defaults.getString("device_ip", null));
        assertEquals(bedroom.address, SpUtil.getString(fx.app, "CONNECT_DEVICE_IP"));
        assertEquals("Bedroom-DLNA", SpUtil.getString(fx.app, "CONNECT_DEVICE_NAME"));
        assertEquals("Bedroom-DLNA", helper.mTxtNoDeviceConnect.getText().toString());
        assertEquals("MT9632", DeviceControllerManager.getInstance().getConnectDevice().getDeviceChip());

        // the TV kind probe: the stand-in TV answers on 21095 and 31095
        boolean[] kind = new boolean[3];
        new CheckIsCommonCastHelper().checkCast((sky, common) -> { kind[0] = sky; kind[1] = common; kind[2] = true; });
        fx.waitUntil("TV kind probed", () -> kind[2]);
        assertTrue(kind[0] && kind[1]);

        // a second start of the app picks the saved TV again
        fx.stopApp();
        assertNull(DeviceControllerManager.getInstance().getConnectDevice());
        fx.startApp();
        DeviceListDialogHelper again = openDialogAndFind();
        DeviceInfo connected = fx.waitConnected(bedroom);
        assertEquals("Bedroom-DLNA", connected.getName());
        assertEquals(rowOf(again.mDeviceInfoListAdapter, bedroom), again.mDeviceInfoListAdapter.getSelectItem());
    }

    @Test
    public void homeHeaderListsPicksAndProbesTheTv() throws Exception {
        HomePageFragment page = fx.homeTab(R.id.radio_button_tab_1);
        fx.announce(living, bedroom);
        fx.waitUntil("two TVs on the home screen", () -> page.mDeviceInfoListAdapter.getItemCount() == 2);
        fx.pick(page.mRvDeviceList, living);
        fx.waitUntil("header shows the TV", () -> "Living room-DLNA".equals(page.mTxtPleaseSelect.getText().toString())
                && "设备已连接".equals(page.mTxtDeviceName.getText().toString()));
        assertEquals(living.address, RemoteHost.host);
        assertEquals("Living room-DLNA", fx.app.getSharedPreferences("default_device", 0).getString("device_name", null));
        // the TV kind probe (21095 answers) enables the tile that needs this maker's TV
        fx.waitUntil("NFC tile enabled", () -> page.mLiNfcCast.isEnabled());
    }

    @Test
    public void tvThatLeavesIsNoLongerListed() throws Exception {
        DeviceListDialogHelper helper = openDialogAndFind();
        // the living-room TV says goodbye (as its SSDP byebye would)
        RemoteDevice gone = fx.upnp().getRegistry().getRemoteDevice(UDN.valueOf(living.upnp.udn), true);
        fx.upnp().getRegistry().removeDevice(gone);
        fx.waitUntil("living room gone from the dialog", () -> rowOf(helper.mDeviceInfoListAdapter, living) == -1);
        assertNull(fx.listed(living));
        assertEquals(1, DeviceControllerManager.getInstance().getDeviceList().size());
        assertEquals(0, rowOf(helper.mDeviceInfoListAdapter, bedroom));
    }
}
