/*
 * Opens the home screen's settings tab through TvFixture and checks each row. Ping starts
 * PingActivity and reports its result in a toast. The screenshot row fetches a picture from a
 * connected TV, shows it in a dialog and saves it. Clear cache drops the stored default TV, and
 * about opens AboutMeActivity. setUp only registers the fixture's services; tests that need a TV
 * connect one themselves. A click only records the next activity's intent on the application
 * shadow, so each test builds that activity with Robolectric from the recorded intent.
 */
package com.obbetia.icast.phone.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.activity.AboutMeActivity;
import com.obbetia.icast.phone.activity.PingActivity;
import com.pelvalix.mirror.dlna.manager.DeviceControllerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.tv.StandInTv;
import testsupport.TvFixture;

/** The settings tab of the home screen: ping, TV screenshot, clear cache, about. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    TvFixture fx;

    @Before
    public void setUp() throws Exception {
        fx = new TvFixture().registerServices();
    }

    @After
    public void tearDown() {
        fx.close();
    }

    /** The home screen with its settings tab chosen. */
    private SettingFragment openSettingsTab() {
        return fx.homeTab(R.id.radio_button_tab_3);
    }

    @Test
    public void pingOfLoopbackReportsSuccess() {
        openSettingsTab().mLlPING.performClick();
        // The click records the intent without running anything; building the activity from it is
        // what starts the ping screen.
        Intent next = shadowOf(fx.app).getNextStartedActivity();
        PingActivity ping = Robolectric.buildActivity(PingActivity.class, next).setup().get();
        ping.mTxtTvIp0.setText("127");
        ping.mTxtTvIp1.setText("0");
        ping.mTxtTvIp2.setText("0");
        ping.mTxtTvIp3.setText("1");
        ping.mTxtStartPing.performClick();
        // The loading dialog stays up while the ping runs; its hiding marks the end, after which
        // the toast holds the result.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        fx.waitUntil("ping done", () -> !loading.isShowing());
        View toast = ShadowToast.getLatestToast().getView();
        // The toast uses a custom two-line view, so its title is read from that view rather than
        // from the toast's text.
        assertEquals("手机与电视PIN成功", ((TextView) toast.findViewById(R.id.txt_title_toast_2_line)).getText().toString());
    }

    @Test
    public void screenshotFromTheTvIsShownAndSaved() throws Exception {
        StandInTv tv = fx.connectedTv("Snap", "upnp", "command");
        SettingFragment f = openSettingsTab();
        // the row shows once the TV answered on the maker's port
        fx.waitUntil("screenshot row shown", () -> f.mLlSnap.getVisibility() == View.VISIBLE);
        // snapPath is read before the click, so the folder can be polled for the new file.
        File dir = new File(f.snapPath);
        f.mLlSnap.performClick();

        // Waits for a dialog that holds the picture view, since the latest dialog may be some
        // other one until the screenshot's appears.
        fx.waitUntil("screenshot dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.img_snap_picture_dialog) != null);
        ImageView shown = ShadowDialog.getLatestDialog().findViewById(R.id.img_snap_picture_dialog);
        // Waits for exactly one file, so a second write into the folder would stall this wait
        // instead of passing.
        fx.waitUntil("picture saved", () -> dir.listFiles() != null && dir.listFiles().length == 1);
        fx.waitUntil("picture shown", () -> shown.getDrawable() != null && shown.getDrawable().getIntrinsicWidth() > 0);

        Bitmap original = BitmapFactory.decodeFile(tv.settings.file("screenshot", "screenshot.jpg").getPath());
        File savedFile = dir.listFiles()[0];
        // The file can exist before its bytes are complete; decoding returns null until the JPEG
        // is whole.
        fx.waitUntil("file written", () -> BitmapFactory.decodeFile(savedFile.getPath()) != null);
        Bitmap saved = BitmapFactory.decodeFile(savedFile.getPath());
        assertEquals(original.getWidth(), saved.getWidth());
        assertEquals(original.getHeight(), saved.getHeight());
        assertEquals(original.getWidth(), shown.getDrawable().getIntrinsicWidth());
        // re-encoded as JPEG: the same picture within compression noise
        for (int x = 0; x < original.getWidth(); x += original.getWidth() / 8) {
            for (int y = 0; y < original.getHeight(); y += original.getHeight() / 8) {
                int a = original.getPixel(x, y), b = saved.getPixel(x, y);
                assertTrue("pixel " + x + "," + y, Math.abs(Color.red(a) - Color.red(b)) < 40
                        && Math.abs(Color.green(a) - Color.green(b)) < 40 && Math.abs(Color.blue(a) - Color.blue(b)) < 40);
            }
        }
    }

    @Test
    public void clearCacheForgetsTheSavedTv() throws Exception {
        StandInTv tv = fx.connectedTv("Saved", "upnp", "command");
        // the TV as the home screen keeps it once picked
        SharedPreferences defaultDevice = fx.app.getSharedPreferences("default_device", Context.MODE_PRIVATE);
        // commit writes synchronously, so the preferences hold the TV before the tab opens.
        defaultDevice.edit().putString("device_name", tv.friendlyName()).putString("device_ip", tv.address).commit();

        openSettingsTab().mLlClearCache.performClick();
        // The address is gone right after the click, with no wait, so clearing happens on the
        // click's own path.
        assertNull(defaultDevice.getString("device_ip", null));

        // a later start finds the TV again but no longer takes it as the connected one
        fx.stopApp();
        fx.startApp();
        fx.find(tv);
        assertNull(DeviceControllerManager.getInstance().getConnectDevice());
    }

    @Test
    public void aboutShowsTheVersion() {
        SettingFragment f = openSettingsTab();
        f.mLlAboutMe.performClick();
        Intent next = shadowOf(fx.app).getNextStartedActivity();
        // Only the target class is checked here; the activity itself is built from the intent
        // next.
        assertEquals(AboutMeActivity.class.getName(), next.getComponent().getClassName());
        AboutMeActivity about = Robolectric.buildActivity(AboutMeActivity.class, next).setup().get();
        TextView version = about.findViewById(R.id.txt_version_about_me_activity);
        assertEquals("版本 3.1.36", version.getText().toString());
        assertEquals("iCast", ((TextView) about.findViewById(R.id.txt_app_name_about_me_activity)).getText().toString());
    }
}
