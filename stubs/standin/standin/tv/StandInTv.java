/*
 * Stand-in for the TV the app casts to (a device, not available here): one TV on one loopback
 * address (127.0.0.1 by default; a second TV on 127.0.0.2), made of the parts the app talks to —
 * "upnp" (MediaRenderer over HTTP), "command" (websockets 21095 and 31095), "voice" (21068), "zip"
 * (21069), "family" (21067), "mirror" (22200, 21100 and the data sockets 21200-21212) and "reverse"
 * (touch server 6000 and the client to the phone's 21100 / 21099 / 21096). Any subset can be started: the phone's own reverse-screen servers also use 21100. It
 * answers from its settings (TvSettings) and its state, and keeps what it received for tests.
 *
 * Java: new StandInTv("127.0.0.1", TvSettings.loadDefault()).start("upnp", "command") ... stop().
 * Command line (inside Robolectric, for the app's DataSocketServer): see RunStandInTv.
 */
package standin.tv;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StandInTv {

    public static final List<String> ALL_PARTS = Arrays.asList("upnp", "command", "voice", "zip", "family", "mirror", "reverse");

    public final String address;
    public final TvSettings settings;

    public final UpnpRenderer upnp;
    public final CommandChannel command;
    public final VoiceReceiver voice;
    public final ZipReceiver zip;
    public final FamilyAlbumServer family;
    public final MirrorReceiver mirror;
    public final ReverseScreen reverse;

    private final Set<String> running = new LinkedHashSet<>();
    private final List<String> startedApps = new ArrayList<>();
    private final Map<String, String> nowPlaying = new LinkedHashMap<>();

    public StandInTv(String address, TvSettings settings) {
        this.address = address;
        this.settings = settings;
        nowPlaying.put("type", "none");
        nowPlaying.put("uri", "");
        upnp = new UpnpRenderer(this);
        command = new CommandChannel(this);
        voice = new VoiceReceiver(this);
        zip = new ZipReceiver(this);
        family = new FamilyAlbumServer(this);
        mirror = new MirrorReceiver(this);
        reverse = new ReverseScreen(this);
    }

    public StandInTv start(String... parts) throws IOException {
        return start(Arrays.asList(parts));
    }

    /** Starts the named parts; on a failure the parts already started are stopped again. */
    public StandInTv start(Collection<String> parts) throws IOException {
        try {
            for (String part : parts) {
                if (running.contains(part)) continue;
                switch (part) {
                    case "upnp": upnp.start(); break;
                    case "command": command.start(); break;
                    case "voice": voice.start(); break;
                    case "zip": zip.start(); break;
                    case "family": family.start(); break;
                    case "mirror": mirror.start(); break;
                    case "reverse": reverse.start(); break;
                    default: throw new IllegalArgumentException("no such part: " + part + " (parts: " + ALL_PARTS + ")");
                }
                running.add(part);
            }
        } catch (IOException | RuntimeException e) {
            stop();
            throw e;
        }
        log("tv", friendlyName() + " started: " + running);
        return this;
    }

    public void stop() {
        upnp.stop();
        command.stop();
        voice.stop();
        zip.stop();
        family.stop();
        mirror.stop();
        reverse.stop();
        running.clear();
    }

    /** The UPnP friendly name: the name setting, ending in "-DLNA" as the app lists such devices. */
    public String friendlyName() {
        String name = settings.get("name", "Stand-in TV");
        return name.endsWith("-DLNA") ? name : name + "-DLNA";
    }

    /** The mac setting, or one made from the address. */
    public String mac() {
        String mac = settings.get("mac", "");
        if (!mac.isEmpty()) return mac;
        StringBuilder sb = new StringBuilder("02:00");
        for (String part : address.split("\\.")) sb.append(String.format(":%02x", Integer.parseInt(part) & 0xff));
        return sb.toString();
    }

    /** Apps started through StartApp or a `.skyact` command, in order. */
    public synchronized List<String> startedApps() {
        return new ArrayList<>(startedApps);
    }

    /** What the TV shows now: type (none, dlna, media, live), uri and source. */
    public synchronized Map<String, String> nowPlaying() {
        Map<String, String> m = new LinkedHashMap<>(nowPlaying);
        m.put("source", settings.get("source", ""));
        return m;
    }

    synchronized void setNowPlaying(String type, String uri) {
        nowPlaying.put("type", type);
        nowPlaying.put("uri", uri);
    }

    synchronized void appStarted(String pkg) {
        startedApps.add(pkg);
        log("tv", "started app " + pkg);
    }

    void rotated(int rotation) {
        log("tv", "rotation now " + rotation);
        reverse.rotated(rotation);
    }

    /** The phone's host as the TV reaches it: the phone.address setting when set, else the given one. */
    String phoneHost(String host) {
        String a = settings.get("phone.address", "");
        return a.isEmpty() ? host : a;
    }

    String phoneUrl(String url) {
        String a = settings.get("phone.address", "");
        return a.isEmpty() ? url : url.replaceFirst("^(\\w+://)(\\[[^\\]]*\\]|[^/:?#]+)", "$1" + a);
    }

    void log(String part, String msg) {
        if (settings.getBool("log", true)) System.out.println("[standin-tv " + address + " " + part + "] " + msg);
    }

    /**
     * Starts the TVs the system properties ask for: standin.tv.address (comma list, default
     * 127.0.0.1; later TVs get " 2", " 3"... after their name), standin.tv.parts (comma list, "all"
     * by default; "all,-mirror" leaves one out), standin.tv.settings (folder, default
     * stubs/standin/resources/tv) and any standin.tv.<setting>=value (e.g. standin.tv.name=Bedroom).
     */
    public static List<StandInTv> startFromSystemProperties() throws IOException {
        List<String> parts = new ArrayList<>();
        for (String p : System.getProperty("standin.tv.parts", "all").split(",")) {
            p = p.trim();
            if (p.equals("all")) parts.addAll(ALL_PARTS);
            else if (p.startsWith("-")) parts.remove(p.substring(1));
            else if (!p.isEmpty()) parts.add(p);
        }
        File folder = new File(System.getProperty("standin.tv.settings", TvSettings.DEFAULT_FOLDER));
        List<StandInTv> tvs = new ArrayList<>();
        String[] addresses = System.getProperty("standin.tv.address", "127.0.0.1").split(",");
        for (int i = 0; i < addresses.length; i++) {
            TvSettings s = TvSettings.load(folder);
            for (String key : System.getProperties().stringPropertyNames()) {
                if (key.startsWith("standin.tv.") && !key.matches("standin\\.tv\\.(address|parts|settings)")) {
                    s.set(key.substring("standin.tv.".length()), System.getProperty(key));
                }
            }
            if (i > 0) s.set("name", s.get("name", "Stand-in TV") + " " + (i + 1));
            tvs.add(new StandInTv(addresses[i].trim(), s).start(parts));
        }
        return tvs;
    }
}
