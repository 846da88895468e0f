/*
 * The app's start as its host (Robolectric) runs it, with the stand-ins it needs: the stand-in app
 * server as the JVM's HTTP proxy, a stand-in TV ("upnp" and "command") on a random loopback
 * address, the phone on Wi-Fi and the app's own local services ready to be bound (all as
 * testsupport.TvFixture sets them up). It launches the manifest's launcher
 * activity, agrees to the terms, follows the app to the home screen and through its tabs, and for
 * each screen reached saves a screenshot (PNG, target/screens/ or -Dstandin.screens=DIR) and
 * prints its visible texts:
 *
 *   mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 *
 * Settings of the stand-in app server can be given as -Dstandin.appserver.<setting>=value (e.g.
 * upgrade=newer: the update check finds a newer version, its dialog shows and the APK downloads).
 * Not named *Test, so a plain `mvn test` leaves it out. The licence stand-in refuses, so every
 * screen runs behind BaseActivity's finish(), as the code allows.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.obbetia.icast.phone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInAppServer;
import standin.tv.StandInTv;
import testsupport.TvFixture;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private final File screens = new File(System.getProperty("standin.screens", "target/screens"));
    private int count;

    @Test
    public void start() throws Exception {
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-xhdpi");
        screens.mkdirs();
        TvFixture fx = new TvFixture().registerServices();
        fx.timeoutMillis = 10000;
        try {
            fx.appServer.set("log", "true");
            // settings of the stand-in app server from the command line, e.g. -Dstandin.appserver.upgrade=newer
            for (String key : System.getProperties().stringPropertyNames()) {
                if (key.startsWith("standin.appserver.")) fx.appServer.set(key.substring("standin.appserver.".length()), System.getProperty(key));
            }
            StandInTv tv = fx.startTv("客厅", "upnp", "command");
            Application app = RuntimeEnvironment.getApplication();

            // the launcher, as the home screen of the phone starts it
            Activity splash = follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
            screen("agreement-dialog", splash);

            // the two links of the agreement dialog, each opening its agreement page
            Dialog agreement = ShadowDialog.getLatestDialog();
            TextView links = agreement.findViewById(R.id.txt_name_agree_agreement_dialog);
            ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
            for (int i = 0; i < spans.length; i++) {
                spans[i].onClick(links);
                Intent page = shadowOf(splash).getNextStartedActivity();
                Activity pageActivity = follow(page).setup().get();
                screen("agreement-page-" + page.getStringExtra("agreement"), pageActivity);
                pageActivity.findViewById(R.id.img_return_privacy_activity).performClick();
            }

            agreement.findViewById(R.id.txt_agree_agree_agreement_dialog).performClick();
            fx.idleFor(300);
            screen("splash", splash);
            fx.waitUntil("the home screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
            Activity home = follow(shadowOf(splash).getNextStartedActivity()).setup().get();
            fx.waitUntil("the update check", () -> asked(fx.appServer, "/atpsdk/phoneapi/androidckv"));

            // the TV answers the search the home screen started (SSDP cannot travel here: its
            // description address is handed to jupnp as an SSDP answer would)
            fx.announce(tv);
            fx.waitListed(tv);
            fx.idleFor(500);
            screen("home", home);

            home.findViewById(R.id.radio_button_tab_2).performClick();
            screen("remote-control", home);
            home.findViewById(R.id.radio_button_tab_3).performClick();
            screen("settings", home);
            home.findViewById(R.id.radio_button_tab_1).performClick();
            home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            screen("exit-dialog", home);
        } finally {
            fx.idle();
            fx.close();
        }
    }

    /** The activity an intent starts, as the system would start it. */
    private static ActivityController<? extends Activity> follow(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent);
    }

    private static boolean asked(StandInAppServer server, String path) {
        for (StandInAppServer.Request r : server.requests()) {
            if (r.path.equals(path)) return true;
        }
        return false;
    }

    /** Saves the activity's window with its showing dialogs on top as a PNG and prints its texts. */
    private void screen(String name, Activity activity) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // state animations (a radio button's check) do not run here: their end state is drawn
        root.jumpDrawablesToCurrentState();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        List<String> texts = new ArrayList<>();
        texts(root, texts);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing() || !ownedBy(dialog, activity)) continue;
            View decor = dialog.getWindow().getDecorView();
            decor.jumpDrawablesToCurrentState();
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((root.getWidth() - decor.getWidth()) / 2f, (root.getHeight() - decor.getHeight()) / 2f);
            decor.draw(canvas);
            canvas.restore();
            texts.add("[dialog]");
            texts(decor, texts);
        }
        File file = new File(screens, String.format("%02d-%s.png", ++count, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screen " + count + ": " + name + " (" + activity.getClass().getSimpleName() + ") -> " + file.getPath());
        for (String t : texts) System.out.println("    " + t);
    }

    private static boolean ownedBy(Dialog dialog, Activity activity) {
        Context c = dialog.getContext();
        while (c != activity && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        return c == activity;
    }

    /** Robolectric draws no web page: the page's address and text are printed instead. */
    private static void webPage(WebView view, List<String> out) throws IOException {
        String url = shadowOf(view).getLastLoadedUrl();
        out.add("[web page " + url + "]");
        String asset = "file:///android_asset/";
        if (url != null && url.startsWith(asset)) {
            try (InputStream in = view.getContext().getAssets().open(url.substring(asset.length()))) {
                String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                page = page.replaceAll("(?s)<(script|style).*?</\\1>", " ").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
                out.add(page.length() > 300 ? page.substring(0, 300) + " ..." : page);
            }
        }
    }

    /** The texts on screen: shown, and not scrolled or paged out of sight. */
    private static void texts(View view, List<String> out) throws IOException {
        if (!view.isShown()) return;
        if (view instanceof WebView) {
            webPage((WebView) view, out);
            return;
        }
        if (!view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim().replace('\n', ' ');
            if (!text.isEmpty()) out.add(text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
    }
}
