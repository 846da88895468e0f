/*
 * Opens MirrorCastActivity as an Android cast with a TV connected for upnp and command, unfolds
 * the floating remote's handle and presses three keys in its dialog. It then checks that
 * dismissing the dialog folds the handle and ends the remote-control connection. setUp grants
 * RECORD_AUDIO to the application before the screen starts.
 */
package com.obbetia.icast.phone.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.activity.MirrorCastActivity;
import com.pelvalix.mirror.dlna.task.RemoteControlTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import standin.tv.StandInTv;
import testsupport.TvFixture;

/** The floating remote of the mirror screen: open it from the bottom, press keys, close it again. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlViewTest {

    TvFixture fx;
    StandInTv tv;

    @Before
    public void setUp() throws Exception {
        fx = new TvFixture();
        tv = fx.connectedTv("Remote", "upnp", "command");
        shadowOf(fx.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        fx.close();
    }

    @Test
    public void openPressAndCloseTheFloatingRemote() {
        Intent intent = new Intent(fx.app, MirrorCastActivity.class).putExtra("from", "android_cast");
        MirrorCastActivity screen = Robolectric.buildActivity(MirrorCastActivity.class, intent).setup().get();
        RemoteControlView remote = screen.mRemoteController;
        // The remote is visible straight after setup, with no wait.
        assertEquals(View.VISIBLE, remote.getVisibility());

        remote.img1.performClick();
        // img2 can still be hidden right after the click on img1, hence the wait before clicking
        // it.
        fx.waitUntil("the handle unfolded", () -> remote.img2.getVisibility() == View.VISIBLE);
        remote.img2.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The keys are pressed only once the remote link is up.
        fx.waitUntil("remote control connected", () -> RemoteControlTask.getInstance().isConnect);
        dialog.findViewById(R.id.img_up_remote_control_dialog).performClick();
        dialog.findViewById(R.id.img_ok_remote_control_dialog).performClick();
        dialog.findViewById(R.id.img_vjia_remote_control_dialog).performClick();
        fx.waitUntil("3 keys at the TV", () -> tv.command.keys().size() >= 3);
        // The up, OK and img_vjia views arrive as key_up, key_enter and key_volumeup, in click
        // order.
        assertEquals(Arrays.asList("key_up", "key_enter", "key_volumeup"), tv.command.keys());

        // closing the dialog folds the handle back and ends the remote-control connection
        dialog.dismiss();
        assertFalse(dialog.isShowing());
        fx.waitUntil("the handle folded", () -> remote.img1.getVisibility() == View.VISIBLE && remote.img2.getVisibility() == View.GONE);
        // Both the handle and the connection change after dismiss, so each is polled rather than
        // asserted at once.
        fx.waitUntil("remote control closed", () -> !RemoteControlTask.getInstance().isConnect);
    }
}
