package com.obbetia.icast.phone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.fragment.HomePageFragment;
import com.pelvalix.mirror.dlna.manager.DLNASocketManager;
import com.pelvalix.mirror.dlna.manager.DeviceControllerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import standin.server.StandInAppServer;
import testsupport.AppServices;

/**
 * The app's start from the manifest's launcher: the consent dialog of the first start, agree (home
 * screen, usage report to the stand-in app server) or disagree (the app ends).
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private StandInAppServer server;
    private AppServices services;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new StandInAppServer(new File(StandInAppServer.DEFAULT_FOLDER)).start("127.0.0.1", 0);
        server.useAsProxy();
        app = RuntimeEnvironment.getApplication();
        services = new AppServices();
        // a fresh process: the managers that the consent sets up are not there yet
        DeviceControllerManager.instance = null;
        DLNASocketManager.instance = null;
    }

    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
        if (DeviceControllerManager.getInstance().manager != null) {
            DeviceControllerManager.getInstance().destroy();
        }
        services.close();
        DeviceControllerManager.instance = null;
        DLNASocketManager.instance = null;
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private Activity launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private boolean agreed() {
        return app.getSharedPreferences("Agreement", Context.MODE_PRIVATE).getBoolean("isAgree_3.1.36", false);
    }

    @Test
    public void agreeLeadsToHomeScreen() throws Exception {
        Activity splash = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.txt_agree_agree_agreement_dialog).performClick();
        assertTrue(agreed());
        assertFalse(dialog.isShowing());
        assertNotNull(DeviceControllerManager.getInstance().manager);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomepageActivity.class.getName(), next.getComponent().getClassName());
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.home_container) instanceof HomePageFragment);

        // a later start skips the dialog and counts down to the home screen by itself
        ShadowDialog.reset();
        Activity again = launch();
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(HomepageActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dialogLinksOpenTheAgreementPages() throws Exception {
        Activity splash = launch();
        TextView links = ShadowDialog.getLatestDialog().findViewById(R.id.txt_name_agree_agreement_dialog);
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
        String[] pages = {"user_agreement.html", "privacy_agreement.html"};
        assertEquals(pages.length, spans.length);
        for (int i = 0; i < spans.length; i++) {
            spans[i].onClick(links);
            Intent intent = shadowOf(splash).getNextStartedActivity();
            PrivacyAgreementActivity page = Robolectric.buildActivity(PrivacyAgreementActivity.class, intent).setup().get();
            assertEquals("file:///android_asset/" + pages[i], shadowOf(page.webView).getLastLoadedUrl());
            app.getAssets().open(pages[i]).close();
        }
    }

    @Test
    public void agreeReportsUseToAppServer() throws Exception {
        launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_agree_agree_agreement_dialog).performClick();
        StandInAppServer.Request use = null;
        for (int i = 0; i < 100 && use == null; i++) {
            for (StandInAppServer.Request r : server.statistics()) {
                if (r.path.equals("/atpsdk/atpevent/atpuse")) use = r;
            }
            Thread.sleep(50);
        }
        assertNotNull("no usage report arrived: " + server.requests(), use);
        assertEquals("POST", use.method);
        assertEquals("Android", use.form.get("systype"));
        assertEquals(200, use.status);
    }

    @Test
    public void disagreeEndsTheApp() throws Exception {
        Activity splash = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.txt_cancel_agree_agreement_dialog).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(agreed());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertNull(DeviceControllerManager.getInstance().manager);

        // the next start asks again
        ShadowDialog.reset();
        launch();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
