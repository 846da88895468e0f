package com.obbetia.icast.phone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.fragment.HomePageFragment;
import com.obbetia.icast.phone.utils.NotificationUtil;
import com.pelvalix.mirror.dlna.manager.DLNASocketManager;
import com.pelvalix.mirror.dlna.manager.DeviceControllerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import standin.server.StandInAppServer;
import testsupport.TvFixture;

/**
 * The app's start from the manifest's launcher: the consent dialog of the first start, agree (home
 * screen, usage report to the stand-in app server) or disagree (the app ends); the home screen's
 * notification, also below Android O.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private TvFixture fx;

    @Before
    public void setUp() throws Exception {
        fx = new TvFixture().registerServices();
        // a fresh process: the managers that the consent sets up are not there yet
        DeviceControllerManager.instance = null;
        DLNASocketManager.instance = null;
    }

    @After
    public void tearDown() {
        fx.idle();
        fx.close();
    }

    private Activity launch() throws Exception {
        Intent intent = fx.app.getPackageManager().getLaunchIntentForPackage(fx.app.getPackageName());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private boolean agreed() {
        return fx.app.getSharedPreferences("Agreement", Context.MODE_PRIVATE).getBoolean("isAgree_3.1.36", false);
    }

    /** The home screen the splash screen starts once its countdown has run. */
    private HomepageActivity home(Activity splash) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomepageActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(HomepageActivity.class, next).setup().get();
    }

    private StandInAppServer.Request usageReport() {
        for (StandInAppServer.Request r : fx.appServer.statistics()) {
            if (r.path.equals("/atpsdk/atpevent/atpuse")) return r;
        }
        return null;
    }

    private static boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> msg.equals(l.msg));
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
        // the usage report reaches the app server
        TvFixture.waitUntil("a usage report", 5000, () -> usageReport() != null);
        StandInAppServer.Request use = usageReport();
        assertEquals("POST", use.method);
        assertEquals("Android", use.form.get("systype"));

        HomepageActivity home = home(splash);
        fx.idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.home_container) instanceof HomePageFragment);

        // a later start skips the dialog and counts down to the home screen by itself
        ShadowDialog.reset();
        Activity again = launch();
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(HomepageActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // the user goes back before the countdown has run: no home screen comes up after that
        Intent intent = fx.app.getPackageManager().getLaunchIntentForPackage(fx.app.getPackageName());
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        for (Intent next; (next = shadowOf(left.get()).getNextStartedActivity()) != null; ) {
            assertNotEquals(HomepageActivity.class.getName(), next.getComponent() == null ? null : next.getComponent().getClassName());
        }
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
        }
    }

    @Test
    public void notificationButtonReachesTheHomeScreensListener() throws Exception {
        Activity splash = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_agree_agree_agreement_dialog).performClick();
        HomepageActivity home = home(splash);

        // the notification the home screen posts, as the system shows it; its button's broadcast
        // reaches RemoteViewReceiver, which hands "start" to the home screen's listener
        Notification posted = shadowOf((NotificationManager) fx.app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(NotificationUtil.notification_id);
        View shown = posted.contentView.apply(home, new FrameLayout(home));
        assertFalse(logged("totem", "START"));
        shown.findViewById(R.id.btn_1).performClick();
        fx.idle();
        assertTrue(logged("totem", "START"));
    }

    @Test
    public void notificationIsPostedBelowAndroidO() {
        // a fresh process on an Android 7.1 phone: no channel, and the notification is still posted
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            NotificationUtil.builder = null;
            HomepageActivity.notificationUtil = new NotificationUtil(fx.app);
            HomepageActivity.showNotification("设备名称", false);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertNotNull(shadowOf((NotificationManager) fx.app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(NotificationUtil.notification_id));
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

        // the next start asks again; the ad list is asked for only once the user agrees
        ShadowDialog.reset();
        launch();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        again.findViewById(R.id.txt_agree_agree_agreement_dialog).performClick();
        // (both come after the agree; a request from before it would have arrived first)
        TvFixture.waitUntil("the ad list asked for", 5000, () -> adRequests() > 0 && usageReport() != null);
        assertEquals(1, adRequests());
    }

    private long adRequests() {
        return fx.appServer.requests().stream().filter(r -> r.host.equals("ads.example")).count();
    }
}
