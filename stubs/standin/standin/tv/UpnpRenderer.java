/*
 * Stand-in for the TV's UPnP/DLNA MediaRenderer as the app's control point (jupnp) uses it: the
 * device description, the AVTransport:1 service description (SetAVTransportURI, Play) and its
 * SOAP control, over plain HTTP on the TV's loopback address. On SetAVTransportURI it fetches the
 * pushed URI (the phone's media server on 19999) and keeps what it got; `.skyact` / `.skycmd` URIs
 * are commands (start an app) and are recorded instead.
 */
package standin.tv;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

public class UpnpRenderer {

    public static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";
    public static final String SERVICE_TYPE = "urn:schemas-upnp-org:service:AVTransport:1";

    /** One SetAVTransportURI as the TV handled it. */
    public static class Push {
        public String uri;
        public String metaData;
        /** true for a `.skyact` / `.skycmd` command URI, which is not fetched */
        public boolean command;
        /** the JSON after "cmd=" of a command URI */
        public String commandJson;
        public int status;
        public String contentType;
        public long size;
        public String md5;
        /** the fetched bytes, kept up to fetch.keepBytes */
        public byte[] bytes;
        public String error;

        @Override
        public String toString() {
            return command ? "command " + commandJson : uri + " -> " + status + " " + contentType + " " + size + " bytes md5 " + md5 + (error != null ? " error " + error : "");
        }
    }

    private final StandInTv tv;
    private final int port;
    public final String udn;
    private HttpServer http;

    private final List<Push> pushes = new ArrayList<>();
    private final List<String> actions = new ArrayList<>();
    private String currentUri = "";
    private String state = "NO_MEDIA_PRESENT";

    public UpnpRenderer(StandInTv tv) {
        this.tv = tv;
        this.port = tv.settings.getInt("upnp.port", 49152);
        this.udn = "uuid:" + UUID.nameUUIDFromBytes((tv.friendlyName() + "@" + tv.address).getBytes(StandardCharsets.UTF_8));
    }

    public String descriptionUrl() {
        return "http://" + tv.address + ":" + port + "/description.xml";
    }

    public synchronized List<Push> pushes() {
        return new ArrayList<>(pushes);
    }

    public synchronized Push lastPush() {
        return pushes.isEmpty() ? null : pushes.get(pushes.size() - 1);
    }

    /** Names of the SOAP actions received, in order. */
    public synchronized List<String> actions() {
        return new ArrayList<>(actions);
    }

    public synchronized String transportState() {
        return state;
    }

    /**
     * Only HTTP is served: this code sends no SSDP announcements and answers no SSDP searches, as
     * a UPnP device does, so nothing here makes the device discoverable, and a control point has
     * to be given descriptionUrl directly.
     */
    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(tv.address, port), 16);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-upnp-" + tv.address);
            t.setDaemon(true);
            return t;
        }));
        http.start();
        tv.log("upnp", "device description at " + descriptionUrl());
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    /**
     * Requests are told apart by method and path only, so a SUBSCRIBE to the event URL gets 501,
     * whereas a UPnP service with evented state variables accepts GENA subscriptions there.
     */
    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        if (ex.getRequestMethod().equals("GET") && path.equals("/description.xml")) {
            reply(ex, 200, description());
        } else if (ex.getRequestMethod().equals("GET") && path.equals("/AVTransport/scpd.xml")) {
            reply(ex, 200, scpd());
        } else if (ex.getRequestMethod().equals("POST") && path.equals("/AVTransport/control")) {
            control(ex, body);
        } else {
            // no eventing: the app subscribes to nothing
            ex.sendResponseHeaders(path.equals("/AVTransport/event") ? 501 : 404, -1);
            ex.close();
        }
    }

    /**
     * The description names only the AVTransport service, while a MediaRenderer:1 device also
     * carries the RenderingControl and ConnectionManager services.
     */
    private String description() {
        TvSettings s = tv.settings;
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\">\n"
                + "<specVersion><major>1</major><minor>0</minor></specVersion>\n"
                + "<device>\n"
                + "<deviceType>" + DEVICE_TYPE + "</deviceType>\n"
                + "<friendlyName>" + xml(tv.friendlyName()) + "</friendlyName>\n"
                + "<manufacturer>" + xml(s.get("manufacturer", "Obbetia")) + "</manufacturer>\n"
                + "<modelDescription>" + xml(s.get("modelDescription", "Obbetia Smart TV")) + "</modelDescription>\n"
                + "<modelName>" + xml(s.get("model", "TV")) + "</modelName>\n"
                + "<modelNumber>" + xml(s.get("version", "1")) + "</modelNumber>\n"
                + "<UDN>" + udn + "</UDN>\n"
                + "<serviceList><service>\n"
                + "<serviceType>" + SERVICE_TYPE + "</serviceType>\n"
                + "<serviceId>urn:upnp-org:serviceId:AVTransport</serviceId>\n"
                + "<SCPDURL>/AVTransport/scpd.xml</SCPDURL>\n"
                + "<controlURL>/AVTransport/control</controlURL>\n"
                + "<eventSubURL>/AVTransport/event</eventSubURL>\n"
                + "</service></serviceList>\n"
                + "</device>\n</root>\n";
    }

    /**
     * Only SetAVTransportURI and Play are offered, while the AVTransport:1 service also requires
     * actions such as Stop, GetMediaInfo, GetTransportInfo and GetPositionInfo; a request for any
     * of them gets fault 401 here.
     */
    private static String scpd() {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">\n"
                + "<specVersion><major>1</major><minor>0</minor></specVersion>\n"
                + "<actionList>\n"
                + action("SetAVTransportURI", arg("InstanceID", "in", "A_ARG_TYPE_InstanceID") + arg("CurrentURI", "in", "AVTransportURI")
                + arg("CurrentURIMetaData", "in", "AVTransportURIMetaData"))
                + action("Play", arg("InstanceID", "in", "A_ARG_TYPE_InstanceID") + arg("Speed", "in", "TransportPlaySpeed"))
                + "</actionList>\n<serviceStateTable>\n"
                + var("A_ARG_TYPE_InstanceID", "ui4") + var("AVTransportURI", "string") + var("AVTransportURIMetaData", "string")
                + "<stateVariable sendEvents=\"no\"><name>TransportPlaySpeed</name><dataType>string</dataType>"
                + "<allowedValueList><allowedValue>1</allowedValue></allowedValueList></stateVariable>\n"
                + "</serviceStateTable>\n</scpd>\n";
    }

    private static String action(String name, String args) {
        return "<action><name>" + name + "</name><argumentList>" + args + "</argumentList></action>\n";
    }

    private static String arg(String name, String dir, String var) {
        return "<argument><name>" + name + "</name><direction>" + dir + "</direction><relatedStateVariable>" + var + "</relatedStateVariable></argument>";
    }

    private static String var(String name, String type) {
        return "<stateVariable sendEvents=\"no\"><name>" + name + "</name><dataType>" + type + "</dataType></stateVariable>\n";
    }

    private void control(HttpExchange ex, byte[] body) throws IOException {
        String name;
        Map<String, String> in = new LinkedHashMap<>();
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
            Element bodyEl = (Element) doc.getElementsByTagNameNS("*", "Body").item(0);
            Element actionEl = firstElement(bodyEl);
            // The action is taken from the first element in the SOAP body; the SOAPACTION header
            // that UPnP control requests carry is not checked.
            name = actionEl.getLocalName();
            for (Node n = actionEl.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) in.put(n.getLocalName(), n.getTextContent());
            }
        } catch (Exception e) {
            fault(ex, 401, "Invalid Action");
            return;
        }
        synchronized (this) {
            actions.add(name);
        }
        tv.log("upnp", "action " + name + " " + in);
        // InstanceID is never checked, where an AVTransport service answers 718 for an unknown
        // instance, and the Speed argument of Play is ignored.
        switch (name) {
            case "SetAVTransportURI":
                setUri(ex, in.get("CurrentURI"), in.get("CurrentURIMetaData"));
                break;
            case "Play":
                synchronized (this) {
                    if (currentUri.isEmpty()) {
                        fault(ex, 701, "Transition not available");
                        return;
                    }
                    state = "PLAYING";
                }
                soap(ex, name, "");
                break;
            default:
                fault(ex, 401, "Invalid Action");
        }
    }

    private void setUri(HttpExchange ex, String uri, String metaData) throws IOException {
        if (uri == null || uri.isEmpty()) {
            fault(ex, 402, "Invalid Args");
            return;
        }
        Push p = new Push();
        p.uri = uri;
        p.metaData = metaData == null ? "" : metaData;
        String lower = uri.toLowerCase(Locale.ROOT);
        boolean ok;
        if (lower.endsWith(".skyact") || lower.endsWith(".skycmd")) {
            p.command = true;
            int at = uri.indexOf(":cmd=");
            p.commandJson = at < 0 ? "" : uri.substring(at + 5, uri.length() - 7);
            ok = startApp(p);
        } else {
            ok = fetch(p);
        }
        synchronized (this) {
            pushes.add(p);
        }
        tv.log("upnp", "pushed " + p);
        if (!ok) {
            fault(ex, 716, "Resource not found");
            return;
        }
        if (!p.command) {
            synchronized (this) {
                currentUri = uri;
                state = "STOPPED";
            }
            tv.setNowPlaying("dlna", uri);
        }
        soap(ex, "SetAVTransportURI", "");
    }

    /** A command URI carries a StartAppBean: {"package":..,"mode":..,"intent":{..}}. The app must be installed. */
    private boolean startApp(Push p) {
        try {
            Map<?, ?> cmd = new Gson().fromJson(p.commandJson, Map.class);
            String pkg = cmd == null ? null : (String) cmd.get("package");
            if (pkg == null || tv.settings.app(pkg) == null) {
                p.error = "not installed: " + pkg;
                return false;
            }
            tv.appStarted(pkg);
            return true;
        } catch (RuntimeException e) {
            p.error = e.toString();
            return false;
        }
    }

    private boolean fetch(Push p) {
        try {
            URL url = new URL(tv.phoneUrl(p.uri));
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(20000);
            p.status = c.getResponseCode();
            p.contentType = c.getContentType();
            if (p.status / 100 != 2) {
                p.error = "HTTP " + p.status;
                return false;
            }
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            int keep = tv.settings.getInt("fetch.keepBytes", 8 * 1024 * 1024);
            ByteArrayOutputStream kept = new ByteArrayOutputStream();
            byte[] buf = new byte[65536];
            try (InputStream in = c.getInputStream()) {
                for (int n; (n = in.read(buf)) > 0; ) {
                    md5.update(buf, 0, n);
                    if (kept.size() + n <= keep) kept.write(buf, 0, n);
                    p.size += n;
                }
            }
            p.md5 = HexFormat.of().formatHex(md5.digest());
            p.bytes = p.size <= keep ? kept.toByteArray() : null;
            return true;
        } catch (Exception e) {
            p.error = e.toString();
            return false;
        }
    }

    private void soap(HttpExchange ex, String action, String out) throws IOException {
        envelope(ex, 200, "<u:" + action + "Response xmlns:u=\"" + SERVICE_TYPE + "\">" + out + "</u:" + action + "Response>");
    }

    private void fault(HttpExchange ex, int code, String text) throws IOException {
        envelope(ex, 500, "<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
                + "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + code + "</errorCode><errorDescription>" + text
                + "</errorDescription></UPnPError></detail></s:Fault>");
    }

    private static void envelope(HttpExchange ex, int status, String body) throws IOException {
        reply(ex, status, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
                + "<s:Body>" + body + "</s:Body></s:Envelope>");
    }

    private static void reply(HttpExchange ex, int status, String xmlText) throws IOException {
        byte[] b = xmlText.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        ex.getResponseHeaders().set("Server", "Linux/5.0 UPnP/1.0 StandInTv/1.0");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) return (Element) n;
        }
        throw new IllegalArgumentException("no action element");
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
