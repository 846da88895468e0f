package com.obbetia.icast.phone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.view.ScreenCastDialog;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.tv.StandInTv;
import testsupport.TvFixture;

/** The older home (MainActivity): sliding menu, tabs, update badge, device list with a stand-in TV. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    TvFixture fx;
    Class<?> sandboxFlags;
    Object original;

    @Before
    public void setUp() throws Exception {
        fx = new TvFixture();
        // The tabs are child activities (LocalActivityManager.startActivity): ActivityThread first
        // asks whether the intent is an SDK sandbox activity, which Robolectric's package manager
        // cannot answer. No SDK sandbox here: that check is turned off for the test.
        sandboxFlags = Class.forName("com.android.sdksandbox.flags.Flags");
        Class<?> featureFlags = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
        original = ReflectionHelpers.getStaticField(sandboxFlags, "FEATURE_FLAGS");
        ReflectionHelpers.setStaticField(sandboxFlags, "FEATURE_FLAGS", Proxy.newProxyInstance(featureFlags.getClassLoader(),
                new Class<?>[]{featureFlags}, (proxy, m, args) -> m.getName().equals("sandboxActivitySdkBasedContext") ? false : m.invoke(original, args)));
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(sandboxFlags, "FEATURE_FLAGS", original);
        fx.close();
    }

    @Test
    public void menuTabsAndUpdateBadge() {
        fx.appServer.set("upgrade", "newer");
        // an installed video app of the home tab's list
        PackageInfo bili = new PackageInfo();
        bili.packageName = "tv.danmaku.bili";
        bili.applicationInfo = new ApplicationInfo();
        bili.applicationInfo.packageName = bili.packageName;
        bili.applicationInfo.nonLocalizedLabel = "哔哩哔哩";
        shadowOf(fx.app.getPackageManager()).installPackage(bili);
        ComponentName launcher = new ComponentName(bili.packageName, "tv.danmaku.bili.MainActivityV2");
        shadowOf(fx.app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(fx.app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        fx.startApp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the tabs are child activities shown in the tab body; the home tab lists the app and opens it
        Activity tab = main.getLocalActivityManager().getCurrentActivity();
        assertTrue(tab instanceof OldHomePageActivity);
        GridView apps = tab.findViewById(R.id.app_gv);
        assertEquals(1, apps.getAdapter().getCount());
        apps.performItemClick(null, 0, 0);
        assertEquals(launcher, shadowOf(fx.app).getNextStartedActivity().getComponent());
        main.findViewById(R.id.icon_layout_2).performClick();
        tab = main.getLocalActivityManager().getCurrentActivity();
        assertTrue(tab instanceof ToolsActivity);
        main.findViewById(R.id.icon_layout_3).performClick();
        fx.idle();
        tab = main.getLocalActivityManager().getCurrentActivity();
        assertTrue(tab instanceof RemoteControllerActivity);
        assertTrue(tab.findViewById(R.id.ll_direction_remote_control_fragment).isShown());

        View about = main.findViewById(R.id.TextView_about);
        assertFalse(about.isShown());
        main.findViewById(R.id.head_slidememu).performClick();
        fx.waitUntil("menu open", () -> about.isShown());
        main.findViewById(R.id.head_slidememu).performClick();
        fx.waitUntil("menu closed", () -> !about.isShown());
        // the app server offers a newer version: the menu's "new" badge shows
        fx.waitUntil("update badge", () -> main.findViewById(R.id.sliding_tips_new).getVisibility() == View.VISIBLE);
    }

    @Test
    public void startsOnAPhoneWithoutBluetooth() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        fx.startApp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the mirror is named after the phone's model instead
        assertEquals(Build.MODEL, main.deviceName);
    }

    @Test
    public void listsTvsPicksTheDefaultAndAsksBeforeMirroring() throws Exception {
        StandInTv living = fx.startTv("Séjour", "upnp", "command");
        StandInTv bedroom = fx.startTv("Bedroom", "upnp", "command", "mirror");
        // the TV chosen last time, as the device list dialog stores it
        fx.app.getSharedPreferences("default_device", Context.MODE_PRIVATE).edit().putString("device_name", "Bedroom-DLNA").commit();
        fx.startApp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // the device list: without Wi-Fi it asks for it; on Wi-Fi it searches
        TextView prompt = main.findViewById(R.id.devices_gv_prompt);
        fx.setWifi(false);
        main.findViewById(R.id.home_tab_device_list).performClick();
        assertEquals(main.getString(R.string.wifi_connect_prompt), prompt.getText().toString());
        main.findViewById(R.id.home_tab_device_list).performClick();
        fx.setWifi(true);
        main.findViewById(R.id.home_tab_device_list).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.devices_gv_layout).getVisibility());
        assertEquals(main.getString(R.string.device_searching), prompt.getText().toString());
        ListView list = main.findViewById(R.id.devices_lv);
        fx.announce(living);
        fx.waitUntil("Séjour listed", () -> list.getAdapter().getCount() == 1);
        fx.announce(bedroom);
        fx.waitUntil("Bedroom listed", () -> list.getAdapter().getCount() == 2);
        fx.waitConnected(bedroom);
        assertEquals("设备：Bedroom-DLNA", MainActivity.share_prompt.getText().toString());
        assertEquals("Séjour-DLNA", ((TextView) list.getChildAt(0).findViewById(R.id.app_listview_item_title)).getText().toString());

        // Bedroom answers the mirror probe: its row gets the mirror switch; switching it on asks first
        fx.waitUntil("mirror switch", () -> list.getChildAt(1).findViewById(R.id.app_listview_switchline).getVisibility() == View.VISIBLE);
        Switch sw = list.getChildAt(1).findViewById(R.id.app_listview_item_switch);
        sw.setChecked(true);
        fx.idle();
        ScreenCastDialog dialog = (ScreenCastDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("电视端即将同步显示手机屏幕画面", ((TextView) dialog.findViewById(R.id.txt_title_homepage_exist_dialog)).getText().toString());
        dialog.findViewById(R.id.txt_cancel_homepage_exist_dialog).performClick();
        assertFalse(dialog.isShowing());
        fx.idle();
        assertFalse(((Switch) list.getChildAt(1).findViewById(R.id.app_listview_item_switch)).isChecked());
        // turning the switch back sends no mirror stop
        assertNull(shadowOf(fx.app).getNextStoppedService());

        // the TV listed above the chosen one leaves: the selection stays with Bedroom
        fx.leave(living);
        fx.waitUntil("Séjour gone", () -> list.getAdapter().getCount() == 1);
        fx.idle();
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.img_select).getVisibility());
    }
}
