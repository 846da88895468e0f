package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;

import com.koushikdutta.async.AsyncServer;
import com.obbetia.icast.phone.socket.RemoteHost;
import com.pelvalix.mirror.dlna.bean.DeviceInfo;
import com.pelvalix.mirror.dlna.manager.DLNASocketManager;
import com.pelvalix.mirror.dlna.manager.DeviceControllerManager;
import com.pelvalix.mirror.dlna.services.DLNAService;
import com.pelvalix.mirror.dlna.services.MainService;
import com.pelvalix.mirror.dlna.services.SkyUpnpService;

import org.jupnp.UpnpService;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.RemoteDeviceIdentity;
import org.jupnp.model.types.UDN;
import org.jupnp.protocol.RetrieveRemoteDescriptors;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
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
 *                                                 // bound through DeviceControllerManager.init
 *     DeviceInfo d = fx.connect(tv);              // findDevice, announce, listed, setConnectDevice
 *     // or step by step: DeviceControllerManager.getInstance().findDevice(); fx.announce(tv);
 *     //                  fx.waitListed(tv); ... fx.waitConnected(tv);
 *     fx.stopApp(); fx.startApp();                // a second start of the app (preferences kept)
 * }                                               // close(): app and TVs stopped
 * </pre>
 * startTv's parts are StandInTv.ALL_PARTS names. waitUntil(what, condition) idles the main looper
 * (its clock follows the time waited) until the condition holds, failing after
 * {@link #timeoutMillis} (and saying so when AndroidAsync's server thread, which carries every
 * websocket to the TV, has died in this JVM). announce() hands jupnp the TV's device description
 * address, as an SSDP answer would (SSDP cannot travel here). connect() also sets RemoteHost.host,
 * as the screens do when the user picks a TV.
 */
public class TvFixture implements AutoCloseable {

    public static final String SSID = "StandIn-WiFi";

    public final Application app = RuntimeEnvironment.getApplication();
    public final List<StandInTv> tvs = new ArrayList<>();
    public long timeoutMillis = 15000;
    public StandInAppServer appServer;

    private final Random random = new Random();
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
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(net);
    }

    /** Starts a stand-in TV named name (friendly name name + "-DLNA") on a random 127.x.y.z. */
    public StandInTv startTv(String name, String... parts) throws Exception {
        TvSettings settings = TvSettings.loadDefault().set("name", name).set("log", "false");
        String address = "127." + (1 + random.nextInt(254)) + "." + (1 + random.nextInt(254)) + "." + (1 + random.nextInt(254));
        StandInTv tv = new StandInTv(address, settings).start(parts);
        tvs.add(tv);
        return tv;
    }

    /**
     * Starts the app's UPnP path as a start of the program does: the services DlnaHelper binds
     * (Robolectric's bindService creates no local service, so they are built here and their binders
     * registered), then DeviceControllerManager.init, and waits until MainService is bound.
     */
    public TvFixture startApp() {
        upnpService = bind(SkyUpnpService.class);
        bind(DLNAService.class);
        bind(MainService.class);
        DeviceControllerManager.getInstance().init(app);
        waitUntil("MainService and jupnp bound", () -> manager().iService != null && manager().iService.getUpnpService() != null);
        return this;
    }

    private <T extends android.app.Service> T bind(Class<T> clazz) {
        ServiceController<T> controller = Robolectric.buildService(clazz).create();
        services.add(controller);
        Intent intent = new Intent(app, clazz);
        IBinder binder = controller.get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, clazz), binder);
        return controller.get();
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
        MainService.mSeletedDevice = null;
        RemoteHost.host = null;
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

    /** Searches, announces the TV, waits until listed, connects to it and sets RemoteHost.host. */
    public DeviceInfo connect(StandInTv tv) throws Exception {
        DeviceControllerManager.getInstance().findDevice();
        announce(tv);
        DeviceInfo d = waitListed(tv);
        DeviceControllerManager.getInstance().setConnectDevice(d);
        RemoteHost.host = tv.address;
        return waitConnected(tv);
    }

    /** Runs what is due on the main looper now. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper, its clock moving with the time waited, until cond holds. */
    public void waitUntil(String what, BooleanSupplier cond) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        idle();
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
            if (!services.isEmpty()) stopApp();
        } finally {
            for (StandInTv tv : tvs) tv.stop();
            tvs.clear();
            if (appServer != null) {
                appServer.stop();
                System.clearProperty("http.proxyHost");
                System.clearProperty("http.proxyPort");
            }
        }
    }
}
