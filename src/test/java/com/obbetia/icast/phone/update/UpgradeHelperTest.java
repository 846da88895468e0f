package com.obbetia.icast.phone.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.activity.HomepageActivity;
import com.obbetia.icast.phone.utils.UtilClass;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.server.StandInAppServer;
import testsupport.AppServices;

/**
 * The update check that HomepageActivity runs on start, against the stand-in app server.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeHelperTest {

    private StandInAppServer server;
    private AppServices services;

    @Before
    public void setUp() throws Exception {
        server = new StandInAppServer(new File(StandInAppServer.DEFAULT_FOLDER)).start("127.0.0.1", 0);
        server.useAsProxy();
        services = new AppServices();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
    }

    @After
    public void tearDown() {
        // a static of HomepageActivity that a new process starts without
        HomepageActivity.isNeedUpgrade = false;
        services.close();
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    private static boolean upgradeDialogShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.txt_ok_upgrade_dialog) != null;
    }

    private boolean asked(String path) {
        for (StandInAppServer.Request r : server.requests()) {
            if (r.path.startsWith(path)) return true;
        }
        return false;
    }

    @Test
    public void newerVersionShowsDialogAndDownloadsApk() throws Exception {
        server.set("upgrade", "newer");
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();

        assertTrue(waitFor(UpgradeHelperTest::upgradeDialogShown));
        assertTrue(waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.obbetia.icast.mobile.fileProvider", install.getData().getAuthority());
        File apk = new File(UtilClass.getAppDir(home), "icast-phone.apk");
        assertArrayEquals(Files.readAllBytes(new File(server.folder, "icast-phone.apk").toPath()), Files.readAllBytes(apk.toPath()));
        assertEquals("100%", ((TextView) home.findViewById(R.id.txt_upgrade_progress_homepage_activity)).getText().toString());
    }

    @Test
    public void sameVersionShowsNothing() throws Exception {
        Robolectric.buildActivity(HomepageActivity.class).setup();

        assertTrue(waitFor(() -> asked("/atpsdk/phoneapi/androidckv")));
        // the answer is handled on a worker thread, then on the main looper
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(upgradeDialogShown());
        assertFalse(asked("/atpsdk/download/"));
    }
}
