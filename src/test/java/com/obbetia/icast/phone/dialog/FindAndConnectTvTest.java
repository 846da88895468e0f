/*
 * Drives the device list dialog against two TVs run by TvFixture. setUp starts both TVs and the
 * app; openDialogAndFind opens the dialog over a URL push screen, announces the TVs and waits for
 * both rows. The first test follows a pick through the saved preferences, RemoteHost, the remote
 * tab's port probe and a restart of the app. The second test removes one TV and checks that the
 * list and the selected row follow it.
 */
package com.obbetia.icast.phone.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.TvFixture.rowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.activity.URLPushActivity;
import com.obbetia.icast.phone.fragment.RemoteControlFragment;
import com.obbetia.icast.phone.socket.RemoteHost;
import com.pelvalix.mirror.dlna.bean.DeviceInfo;
import com.pelvalix.mirror.dlna.manager.DeviceControllerManager;
import com.pelvalix.mirror.dlna.task.RemoteControlTask;
import com.pelvalix.mirror.dlna.util.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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
        // With command.ports set to 31095 only, this TV answers on that one port. Bedroom keeps
        // the fixture's default ports, which the first test expects to answer on both 21095 and
        // 31095.
        living = fx.startTv(TvFixture.settings("Living room").set("command.ports", "31095"), "upnp", "command");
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
        // The TVs are announced after showDeviceListDialog, so the rows the wait sees come from
        // devices found while the dialog is open.
        fx.announce(living, bedroom);
        // rowNames counts laid-out RecyclerView children, not adapter items, so the wait ends only
        // once both rows exist as views.
        fx.waitUntil("two rows", () -> rowNames(helper).size() == 2);
        return helper;
    }

    /**
     * Reads the name view of each current child in screen order, so it sees only rows laid out at
     * the time of the call; an empty list gives an empty result.
     */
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
        // Each listed name is the TV's name with "-DLNA" appended. Order is not asserted here,
        // hence contains; names.toString() shows the rows if the check fails.
        assertTrue(names.toString(), names.contains("Living room-DLNA") && names.contains("Bedroom-DLNA"));
        assertEquals(2, DeviceControllerManager.getInstance().getDeviceList().size());

        // the user taps the bedroom TV's row
        fx.pick(helper.mRvDeviceList, bedroom);
        // The pick completes asynchronously. RemoteHost.host turning to bedroom's address is the
        // signal to wait for before checking the stores below.
        fx.waitUntil("saved as default device", () -> bedroom.address.equals(RemoteHost.host));
        SharedPreferences defaults = fx.app.getSharedPreferences("default_device", 0);
        assertEquals("Bedroom-DLNA", defaults.getString("device_name", null));
        assertEquals(bedroom.address, defaults.getString("device_ip", null));
        assertEquals(bedroom.address, SpUtil.getString(fx.app, "CONNECT_DEVICE_IP"));
        assertEquals("Bedroom-DLNA", SpUtil.getString(fx.app, "CONNECT_DEVICE_NAME"));
        assertEquals("Bedroom-DLNA", helper.mTxtNoDeviceConnect.getText().toString());
        assertEquals("MT9632", DeviceControllerManager.getInstance().getConnectDevice().getDeviceChip());

        // the TV kind probe: on the maker's TV (21095 and 31095 answer) the remote tab keeps power
        // and home and connects
        RemoteControlFragment remote = fx.homeTab(R.id.radio_button_tab_2);
        fx.waitUntil("remote connected", () -> RemoteControlTask.getInstance().isConnect);
        assertEquals(View.VISIBLE, remote.powerBtn.getVisibility());
        assertEquals(View.VISIBLE, remote.homeBtn.getVisibility());

        // a second start of the app picks the saved TV again
        fx.stopApp();
        // stopApp clears the connected device, so the connection that follows comes from the saved
        // choice, not from memory.
        assertNull(DeviceControllerManager.getInstance().getConnectDevice());
        fx.startApp();
        DeviceListDialogHelper again = openDialogAndFind();
        // No row is picked here: waitConnected returns the device the app connects to by itself,
        // the "Bedroom-DLNA" saved under "default_device".
        DeviceInfo connected = fx.waitConnected(bedroom);
        assertEquals("Bedroom-DLNA", connected.getName());
        // The adapter's selected index must equal bedroom's row; rowOf gives -1 for a TV that is
        // not listed.
        assertEquals(rowOf(again.mDeviceInfoListAdapter, bedroom), again.mDeviceInfoListAdapter.getSelectItem());

        // on the living-room TV (only 31095 answers) the remote tab hides them, its keys go to 31095
        fx.pick(again.mRvDeviceList, living);
        RemoteControlFragment common = fx.homeTab(R.id.radio_button_tab_2);
        fx.waitUntil("power and home hidden", () -> common.powerBtn.getVisibility() == View.GONE && common.homeBtn.getVisibility() == View.GONE);
        common.btnControlUp.performClick();
        // Equality with a one-element list also shows that no other key reached living.
        fx.waitUntil("key at the living-room TV", () -> living.command.keys().equals(List.of("key_up")));
    }

    @Test
    public void tvThatLeavesIsNoLongerListed() throws Exception {
        DeviceListDialogHelper helper = openDialogAndFind();
        // the user has picked the bedroom TV, listed after the living-room one
        fx.pick(helper.mRvDeviceList, bedroom);
        fx.waitUntil("bedroom picked", () -> bedroom.address.equals(RemoteHost.host));
        // The selection is a row index: bedroom sits at 1, below living.
        assertEquals(1, helper.mDeviceInfoListAdapter.getSelectItem());
        // the living-room TV says goodbye
        fx.leave(living);
        // The removal is checked in three places (the dialog's adapter, the fixture's listed() and
        // the manager's device list), since the leave must reach each of them.
        fx.waitUntil("living room gone from the dialog", () -> rowOf(helper.mDeviceInfoListAdapter, living) == -1);
        assertNull(fx.listed(living));
        assertEquals(1, DeviceControllerManager.getInstance().getDeviceList().size());
        // With living gone the rows shift up by one. The selection index must shift with them to
        // stay on bedroom; left at 1, it would point past the end.
        assertEquals(0, rowOf(helper.mDeviceInfoListAdapter, bedroom));
        // the selection moves up with the bedroom TV
        assertEquals(0, helper.mDeviceInfoListAdapter.getSelectItem());
    }
}
