package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.koushikdutta.async.AsyncServer;
import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.activity.HomepageActivity;
import com.obbetia.icast.phone.adapter.DeviceInfoListAdapter;
import com.obbetia.icast.phone.bean.DeviceInfoBean;
import com.obbetia.icast.phone.socket.RemoteHost;
import com.pelvalix.mirror.dlna.bean.DeviceInfo;
import com.pelvalix.mirror.dlna.manager.DLNASocketManager;
import com.pelvalix.mirror.dlna.manager.DeviceControllerManager;
import com.pelvalix.mirror.dlna.services.DLNAService;
import com.pelvalix.mirror.dlna.services.MainService;
import com.pelvalix.mirror.dlna.services.SkyUpnpService;
import com.pelvalix.mirror.dlna.task.RemoteControlTask;
import com.selvaro.droidusbsource.PhoneSourceService;

import org.jupnp.UpnpService;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.RemoteDeviceIdentity;
import org.jupnp.model.types.UDN;
import org.jupnp.protocol.RetrieveRemoteDescriptors;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.server.StandInAppServer;
import standin.tv.StandInTv;
import standin.tv.TvSettings;

/**
 * Test helper (Robolectric): stand-in TVs on random loopback addresses plus the phone side of
 * finding and connecting to them, through the app's own classes.
 *
 * <pre>
 * try (TvFixture fx = new TvFixture()) {          // phone on Wi-Fi "StandIn-WiFi", IP 127.0.0.1;
 *                                                 // the stand-in app server is the HTTP proxy
 *     StandInTv tv = fx.startTv("Bedroom", "upnp", "command");  // random 127.x.y.z, "Bedroom-DLNA"
 *     fx.startApp();                              // MainService + SkyUpnpService (jupnp) + DLNAService
 *                                                 // bound through DeviceControllerManager.init;
 *                                                 // PhoneSourceService ready for the home screens
 *     DeviceInfo d = fx.connect(tv);              // findDevice, announce, listed, setConnectDevice
 *     // or step by step: fx.find(tv) (findDevice, announce, listed); ... fx.waitConnected(tv);
 *     // or all three at once: StandInTv tv = fx.connectedTv("Bedroom", "upnp", "command");
 *     fx.stopApp(); fx.startApp();                // a second start of the app (preferences kept)
 * }                                               // close(): app and TVs stopped
 * </pre>
 * startTv's parts are StandInTv.ALL_PARTS names. waitUntil(what, condition) idles the main looper
 * (its clock follows the time waited) until the condition holds, failing after
 * {@link #timeoutMillis} (and saying so when AndroidAsync's server thread, which carries every
 * websocket to the TV, has died in this JVM). announce() hands jupnp the TV's device description
 * address, as an SSDP answer would (SSDP cannot travel here). connect() also sets RemoteHost.host,
 * as the screens do when the user picks a TV. registerServices() alone readies the app's services
 * for a test that starts the app from its launcher (SplashActivity binds them itself).
 */
public class TvFixture implements AutoCloseable {

    public static final String SSID = "StandIn-WiFi";

    /**
     * Data ports for the mirror of the stand-in TVs (mirrorSettings), apart from 21200-21212 and
     * from other runs on this machine (the TV's data servers bind every address and stay open):
     * single mirror +0/+10, multicast (NFC) +20/+30, none listening +40/+50. Below the ephemeral
     * range (32768 up), so no outgoing connection already holds one.
     */
    public static final int MIRROR_PORTS = 23000 + 60 * new Random().nextInt(150);

    public final Application app = RuntimeEnvironment.getApplication();
    public final List<StandInTv> tvs = new ArrayList<>();
    public long timeoutMillis = 15000;
    public StandInAppServer appServer;

    private final List<ServiceController<?>> services = new ArrayList<>();
    private SkyUpnpService upnpService;

    public TvFixture() throws Exception {
        setWifi(true);
        appServer = new StandInAppServer(new File(StandInAppServer.DEFAULT_FOLDER)).start("127.0.0.1", 0);
        appServer.set("log", "false");
        appServer.useAsProxy();
    }

    /** The phone on the Wi-Fi SSID with IP 127.0.0.1 (connected), or on no network. */
    public void setWifi(boolean connected) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (connected) {
            shadowOf(info).setSSID(SSID);
            shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        }
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        NetworkInfo net = connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null;
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        cm.clearAllNetworks();
        if (connected) cm.addNetwork(ShadowNetwork.newInstance(1), net);
        cm.setActiveNetworkInfo(net);
        // as Android does when the network changes: the screens listening for it update
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected));
    }

    /** A random loopback address 127.x.y.z (x, y, z in 1..254), apart from other runs on this machine. */
    public static String randomLoopback() {
        Random random = new Random();
        return "127." + (1 + random.nextInt(254)) + "." + (1 + random.nextInt(254)) + "." + (1 + random.nextInt(254));
    }

    /** The default settings of a stand-in TV named name (friendly name name + "-DLNA"), not logging. */
    public static TvSettings settings(String name) throws IOException {
        return TvSettings.loadDefault().set("name", name).set("log", "false");
    }

    /** settings(name) with the TV's mirror data servers on MIRROR_PORTS + video and + audio. */
    public static TvSettings mirrorSettings(String name, int video, int audio) throws IOException {
        return settings(name).set("mirror.videoPortBase", String.valueOf(MIRROR_PORTS + video))
                .set("mirror.audioPortBase", String.valueOf(MIRROR_PORTS + audio));
    }

    /** Starts a stand-in TV named name (friendly name name + "-DLNA") on a random 127.x.y.z. */
    public StandInTv startTv(String name, String... parts) throws Exception {
        return startTv(settings(name), parts);
    }

    /** Starts a stand-in TV with these settings on a random 127.x.y.z. */
    public StandInTv startTv(TvSettings settings, String... parts) throws Exception {
        StandInTv tv = new StandInTv(randomLoopback(), settings).start(parts);
        tvs.add(tv);
        return tv;
    }

    /** startTv, startApp and connect to that TV: the TV. */
    public StandInTv connectedTv(String name, String... parts) throws Exception {
        StandInTv tv = startTv(name, parts);
        startApp();
        connect(tv);
        return tv;
    }

    /**
     * The app's own services made ready to be bound as the system would: Robolectric's
     * bindService creates no local service (the connection gets a null binder), so each is built
     * here and its binder registered for the intent the app binds with: SkyUpnpService, DLNAService
     * and MainService (DlnaHelper, when DeviceControllerManager.init runs) and PhoneSourceService
     * (UsbCastManager.init on the home screens). Nothing is bound here; once is enough.
     */
    public TvFixture registerServices() {
        if (services.isEmpty()) {
            upnpService = register(SkyUpnpService.class);
            register(DLNAService.class);
            register(MainService.class);
            register(PhoneSourceService.class);
        }
        return this;
    }

    /**
     * Starts the app's UPnP path as a start of the program does (a fresh process: no managers and
     * no remote-control connection yet, whatever an earlier test left): registerServices, then
     * DeviceControllerManager.init, and waits until MainService is bound.
     */
    public TvFixture startApp() {
        DeviceControllerManager.instance = null;
        DLNASocketManager.instance = null;
        RemoteControlTask.instance = null;
        registerServices();
        DeviceControllerManager.getInstance().init(app);
        waitUntil("MainService and jupnp bound", () -> manager().iService != null && manager().iService.getUpnpService() != null);
        return this;
    }

    private <T extends android.app.Service> T register(Class<T> clazz) {
        ServiceController<T> controller = Robolectric.buildService(clazz).create();
        services.add(controller);
        Intent intent = new Intent(app, clazz);
        IBinder binder = controller.get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, clazz), binder);
        return controller.get();
    }

    /**
     * A list that collects the Action of each mirror state broadcast of the app
     * (com.tv.screenmirror.BROADCAST: STARTED, ONPLAY, STOP ...) from now on.
     */
    public List<String> mirrorActions() {
        List<String> actions = new CopyOnWriteArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getStringExtra("Action"));
            }
        }, new IntentFilter("com.tv.screenmirror.BROADCAST"));
        return actions;
    }

    /** The intent of the last start of a service of this class the app asked for, or null. */
    public Intent lastStartedService(Class<?> clazz) {
        Intent last = null;
        for (Intent i : shadowOf(app).getAllStartedServices()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(clazz.getName())) last = i;
        }
        return last;
    }

    /** Ends the app's side as the end of the process would; preferences stay. */
    public void stopApp() {
        DeviceControllerManager.getInstance().destroy();
        idle();
        for (int i = services.size() - 1; i >= 0; i--) {
            services.get(i).destroy();
        }
        services.clear();
        DeviceControllerManager.instance = null;
        DLNASocketManager.instance = null;
        RemoteControlTask.instance = null;
        MainService.mSeletedDevice = null;
        RemoteHost.host = null;
        RemoteHost.isObbetia = false;
        RemoteHost.isCommon = false;
        upnpService = null;
    }

    public DLNASocketManager manager() {
        return DLNASocketManager.getInstance();
    }

    /** jupnp's running UpnpService (SkyUpnpService's). */
    public UpnpService upnp() {
        return ((SkyUpnpService.SkyUpnpServiceBinder) upnpService.onBind(null)).get();
    }

    /** Hands jupnp each TV's device description address, as its SSDP answer would. */
    public void announce(StandInTv... which) throws Exception {
        UpnpService upnp = upnp();
        for (StandInTv tv : which) {
            RemoteDevice device = new RemoteDevice(new RemoteDeviceIdentity(UDN.valueOf(tv.upnp.udn), 1800,
                    new URL(tv.upnp.descriptionUrl()), null, InetAddress.getByName("127.0.0.1")));
            upnp.getConfiguration().getAsyncProtocolExecutor().execute(new RetrieveRemoteDescriptors(upnp, device));
        }
    }

    /** Takes the TV out of jupnp's registry, as its SSDP byebye would. */
    public void leave(StandInTv tv) {
        upnp().getRegistry().removeDevice(upnp().getRegistry().getRemoteDevice(UDN.valueOf(tv.upnp.udn), true));
    }

    /** The TV's entry in DeviceControllerManager's device list, or null. */
    public DeviceInfo listed(StandInTv tv) {
        List<DeviceInfo> list = DeviceControllerManager.getInstance().getDeviceList();
        if (list != null) {
            for (DeviceInfo d : new ArrayList<>(list)) {
                if (tv.address.equals(d.getDeviceIP())) return d;
            }
        }
        return null;
    }

    public DeviceInfo waitListed(StandInTv tv) {
        waitUntil(tv.friendlyName() + " listed", () -> listed(tv) != null);
        return listed(tv);
    }

    public DeviceInfo waitConnected(StandInTv tv) {
        waitUntil(tv.friendlyName() + " connected", () -> {
            DeviceInfo d = DeviceControllerManager.getInstance().getConnectDevice();
            return d != null && tv.address.equals(d.getDeviceIP());
        });
        return DeviceControllerManager.getInstance().getConnectDevice();
    }

    /** Searches, announces the TV and waits until it is listed. */
    public DeviceInfo find(StandInTv tv) throws Exception {
        DeviceControllerManager.getInstance().findDevice();
        announce(tv);
        return waitListed(tv);
    }

    /** Searches, announces the TV, waits until listed, connects to it and sets RemoteHost.host. */
    public DeviceInfo connect(StandInTv tv) throws Exception {
        DeviceInfo d = find(tv);
        DeviceControllerManager.getInstance().setConnectDevice(d);
        RemoteHost.host = tv.address;
        return waitConnected(tv);
    }

    /** tv's row in a device list (the home screen's or the device list dialog's), or -1. */
    public static int rowOf(DeviceInfoListAdapter list, StandInTv tv) {
        List<DeviceInfoBean> data = list.getData();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getDeviceInfo().getDeviceIP().equals(tv.address)) return i;
        }
        return -1;
    }

    /** Taps tv's row in a device list as the user picks a TV, once it shows; waits until connected. */
    public DeviceInfo pick(RecyclerView list, StandInTv tv) {
        DeviceInfoListAdapter adapter = (DeviceInfoListAdapter) list.getAdapter();
        waitUntil(tv.friendlyName() + " in the list", () -> rowOf(adapter, tv) >= 0);
        laidOut(list).getChildAt(rowOf(adapter, tv)).findViewById(R.id.item_device_info_list_container_rl).performClick();
        return waitConnected(tv);
    }

    /** The home screen (HomepageActivity) with the tab of this radio button chosen: the tab's fragment. */
    @SuppressWarnings("unchecked")
    public <T extends Fragment> T homeTab(int radioButton) {
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        home.findViewById(radioButton).performClick();
        idle();
        return (T) home.getSupportFragmentManager().findFragmentById(R.id.home_container);
    }

    /** The list measured and laid out on a 1080x1920 screen, so that its rows exist as children. */
    public static <T extends RecyclerView> T laidOut(T list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The first text of the latest toast (a two-line toast's title), or null. */
    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : firstText(toast.getView());
    }

    private static String firstText(View v) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            return ((TextView) v).getText().toString();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = firstText(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Waits until the latest toast's text is one of texts; returns it. */
    public String waitToast(String... texts) {
        List<String> any = Arrays.asList(texts);
        waitUntil("a toast of " + any, () -> any.contains(toastText()));
        return toastText();
    }

    /** Runs what is due on the main looper now. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper, its clock moving with the time waited, until cond holds. */
    public void waitUntil(String what, BooleanSupplier cond) {
        waitUntil(what, timeoutMillis, cond);
    }

    /** waitUntil for a test without a fixture: fails after timeoutMillis. */
    public static void waitUntil(String what, long timeoutMillis, BooleanSupplier cond) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        shadowOf(Looper.getMainLooper()).idle();
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                Thread async = AsyncServer.getDefault().getAffinity();
                throw new AssertionError("timed out waiting for: " + what + (async != null && !async.isAlive()
                        ? " (AndroidAsync's server thread is dead: an exception thrown in one of its callbacks ends it for this JVM)" : ""));
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Idles the main looper for about this long (real and looper time). */
    public void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitUntil("time", () -> System.currentTimeMillis() >= end);
    }

    @Override
    public void close() {
        try {
            // The TVs go first and the app settles their closed connections while it still runs,
            // so no reply of this test reaches the app after it has been stopped.
            for (StandInTv tv : tvs) tv.stop();
            tvs.clear();
            if (!services.isEmpty()) {
                idleFor(300);
                stopApp();
            }
        } finally {
            if (appServer != null) {
                appServer.stop();
                System.clearProperty("http.proxyHost");
                System.clearProperty("http.proxyPort");
            }
        }
    }
}
