/*
 * Starts HomepageActivity against the fixture's app server and checks the update check's three
 * outcomes. A newer version shows the upgrade dialog, downloads the APK and starts its install. A
 * missing install permission first opens the unknown-sources settings and installs after the
 * return. The same version shows nothing and downloads nothing. setUp allows package installs by
 * default and empties FileProvider's root cache; tearDown resets HomepageActivity.isNeedUpgrade.
 * The server's recorded requests tell whether the check and the download were asked for.
 */
package com.obbetia.icast.phone.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.activity.HomepageActivity;
import com.obbetia.icast.phone.utils.UtilClass;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import standin.server.StandInAppServer;
import testsupport.TvFixture;

/**
 * The update check that HomepageActivity runs on start, against the stand-in app server.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeHelperTest {

    private TvFixture fx;

    @Before
    public void setUp() throws Exception {
        fx = new TvFixture().registerServices();
        // Each wait of this fixture may last up to 10 s.
        fx.timeoutMillis = 10000;
        shadowOf(fx.app.getPackageManager()).setCanRequestPackageInstalls(true);
        // androidx's FileProvider keeps the folders it found first for the whole process, while
        // each test has its own
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static map, reached by reflection; after clearing it the provider
        // reads this test's folders again.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() {
        // a static of HomepageActivity that a new process starts without
        HomepageActivity.isNeedUpgrade = false;
        fx.close();
    }

    /**
     * True only for a showing dialog that holds the upgrade dialog's OK view, so the home screen's
     * other dialogs do not count.
     */
    private static boolean upgradeDialogShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.txt_ok_upgrade_dialog) != null;
    }

    private boolean asked(String path) {
        for (StandInAppServer.Request r : fx.appServer.requests()) {
            // A prefix match, so a path carrying a query or a file name after it still counts.
            if (r.path.startsWith(path)) return true;
        }
        return false;
    }

    @Test
    public void newerVersionShowsDialogAndDownloadsApk() throws Exception {
        fx.appServer.set("upgrade", "newer");
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();

        fx.waitUntil("the upgrade dialog", UpgradeHelperTest::upgradeDialogShown);
        // The install intent follows the download's end, so the APK is complete once it appears.
        fx.waitUntil("the APK's install", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.obbetia.icast.mobile.fileProvider", install.getData().getAuthority());
        File apk = new File(UtilClass.getAppDir(home), "icast-phone.apk");
        // The downloaded file must equal the server's APK byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(fx.appServer.folder, "icast-phone.apk").toPath()), Files.readAllBytes(apk.toPath()));
        // The progress text on the home screen ends at full.
        assertEquals("100%", ((TextView) home.findViewById(R.id.txt_upgrade_progress_homepage_activity)).getText().toString());
    }

    @Test
    public void apkInstallsOnceTheUserAllowsUnknownSources() throws Exception {
        shadowOf(fx.app.getPackageManager()).setCanRequestPackageInstalls(false);
        fx.appServer.set("upgrade", "newer");
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        // With installs not allowed, the first started activity is the settings screen, not the
        // install.
        fx.waitUntil("the settings screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());

        // the user allows it and comes back; Settings gives no data back
        shadowOf(fx.app.getPackageManager()).setCanRequestPackageInstalls(true);
        // The result is RESULT_CANCELED with null data even though the user allowed it, so the
        // install that follows shows the home screen goes by the permission, not the result code.
        shadowOf(home).receiveResult(settings, Activity.RESULT_CANCELED, null);
        Intent install = shadowOf(home).getNextStartedActivity();
        // (the home screen's own permission requests may come first)
        while (install != null && !Intent.ACTION_VIEW.equals(install.getAction())) {
            install = shadowOf(home).getNextStartedActivity();
        }
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void sameVersionShowsNothing() throws Exception {
        Robolectric.buildActivity(HomepageActivity.class).setup();

        // Waits for the check request itself, so the checks below cannot pass merely because the
        // check has not run yet.
        fx.waitUntil("the update check", () -> asked("/atpsdk/phoneapi/androidckv"));
        // the answer is handled on a worker thread, then on the main looper
        fx.idleFor(500);
        assertFalse(upgradeDialogShown());
        // No download path was ever requested from the server.
        assertFalse(asked("/atpsdk/download/"));
    }
}
