/*
 * Stand-in for the app maker's web servers named in the code (not reachable here):
 * api.appserver.example (upgrade check androidckv + APK download, TV game list tvgamelist, ad info
 * adinfo), games.example (game list), ads.example (ad info), static.appserver.example (images) and
 * the statistics POSTs to api.example and records.example. One HTTP server on a loopback port; the
 * app reaches it as its HTTP proxy (http.proxyHost / http.proxyPort), so requests arrive in
 * absolute form ("GET http://api.appserver.example/... HTTP/1.1") and are routed on host and path.
 * Answers come from the data files in its folder (default stubs/standin/resources/appserver) and its
 * settings; every request is recorded for tests.
 *
 * Java: StandInAppServer s = new StandInAppServer(new File(StandInAppServer.DEFAULT_FOLDER)).start("127.0.0.1", 0);
 *       s.useAsProxy(); ... s.statistics(); s.stop();
 */
package standin.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

public class StandInAppServer {

    public static final String DEFAULT_FOLDER = "stubs/standin/resources/appserver";
    private static final List<String> STATISTICS_HOSTS = Arrays.asList("api.example", "records.example");

    /** One request as the server got it. */
    public static class Request {
        public String method;
        public String host;
        public String path;
        public String query;
        public String body;
        /** the body (or query) read as form fields a=b&c=d */
        public final Map<String, String> form = new LinkedHashMap<>();
        public int status;

        @Override
        public String toString() {
            return method + " http://" + host + path + (query != null ? "?" + query : "") + " -> " + status + (form.isEmpty() ? "" : " " + form);
        }
    }

    public final File folder;
    private final Properties settings = new Properties();
    private final List<Request> requests = new ArrayList<>();
    private HttpServer http;

    public StandInAppServer(File folder) throws IOException {
        this.folder = folder;
        File p = new File(folder, "appserver.properties");
        if (p.isFile()) {
            try (Reader r = Files.newBufferedReader(p.toPath(), StandardCharsets.UTF_8)) {
                settings.load(r);
            }
        }
    }

    /** Settings: upgrade = same | newer (the version the upgrade check offers), forcedUpgrade = 0 | 1, log. */
    public synchronized StandInAppServer set(String key, String value) {
        settings.setProperty(key, value);
        return this;
    }

    public synchronized String get(String key, String def) {
        return settings.getProperty(key, def).trim();
    }

    /** Listens on address:port (port 0: any free port). */
    public StandInAppServer start(String address, int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(address, port), 32);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-appserver");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        log("listening on " + address + ":" + port());
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    /** Points this JVM's plain-HTTP traffic at the server (loopback addresses stay direct). */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", http.getAddress().getAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The statistics POSTs (api.example, records.example), in order. */
    public synchronized List<Request> statistics() {
        List<Request> out = new ArrayList<>();
        for (Request r : requests) {
            if (STATISTICS_HOSTS.contains(r.host)) out.add(r);
        }
        return out;
    }

    private void handle(HttpExchange ex) throws IOException {
        Request r = new Request();
        URI uri = ex.getRequestURI();
        r.method = ex.getRequestMethod();
        // a proxy request carries the whole URL; a direct one only the path, with the host in Host
        String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
        r.host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
        r.path = uri.getRawPath();
        r.query = uri.getRawQuery();
        r.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        parseForm(r.query, r.form);
        parseForm(r.body, r.form);
        synchronized (this) {
            requests.add(r);
        }
        try {
            answer(ex, r);
        } catch (IOException | RuntimeException e) {
            send(ex, r, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
        log(r.toString());
    }

    private void answer(HttpExchange ex, Request r) throws IOException {
        String api = "/atpsdk/phoneapi/";
        if (STATISTICS_HOSTS.contains(r.host) && r.method.equals("POST")) {
            json(ex, r, "{\"code\":0,\"msg\":\"success\"}");
        } else if (r.host.equals("api.appserver.example") && r.path.equals(api + "androidckv")) {
            json(ex, r, appInfo());
        } else if (r.host.equals("api.appserver.example") && r.path.startsWith("/atpsdk/download/")) {
            file(ex, r, new File(folder, new File(r.path).getName()), "application/vnd.android.package-archive");
        } else if ((r.host.equals("api.appserver.example") || r.host.equals("games.example")) && r.path.equals(api + "tvgamelist")) {
            file(ex, r, new File(folder, "tvgamelist.json"), "application/json; charset=utf-8");
        } else if ((r.host.equals("api.appserver.example") || r.host.equals("ads.example")) && r.path.equals(api + "adinfo")) {
            file(ex, r, new File(folder, "adinfo.json"), "application/json; charset=utf-8");
        } else if (r.host.equals("static.appserver.example")) {
            String name = new File(r.path).getName();
            file(ex, r, new File(folder, "images/" + name), name.endsWith(".png") ? "image/png" : "image/jpeg");
        } else {
            send(ex, r, 404, "application/json", "{\"code\":404,\"msg\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * bean.AppInfo: the version in appinfo.json, or one step newer when upgrade=newer; the APK's
     * address is on this server.
     */
    private String appInfo() throws IOException {
        JsonObject o = JsonParser.parseString(read("appinfo.json")).getAsJsonObject();
        if (get("upgrade", "same").equals("newer")) {
            o.addProperty("versionCode", String.valueOf(Long.parseLong(o.get("versionCode").getAsString()) + 1));
            String name = o.get("versionName").getAsString();
            int dot = name.lastIndexOf('.');
            o.addProperty("versionName", name.substring(0, dot + 1) + (Integer.parseInt(name.substring(dot + 1)) + 1));
        }
        o.addProperty("forcedUpgrade", Integer.parseInt(get("forcedUpgrade", o.get("forcedUpgrade").getAsString())));
        String apk = o.get("apkName").getAsString();
        o.addProperty("apkUrl", "http://api.appserver.example/atpsdk/download/" + apk);
        return o.toString();
    }

    private void json(HttpExchange ex, Request r, String body) throws IOException {
        send(ex, r, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange ex, Request r, File f, String type) throws IOException {
        if (!f.isFile()) {
            send(ex, r, 404, "text/plain", new byte[0]);
            return;
        }
        send(ex, r, 200, type, Files.readAllBytes(f.toPath()));
    }

    private static void send(HttpExchange ex, Request r, int status, String type, byte[] body) throws IOException {
        r.status = status;
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(folder, name).toPath()), StandardCharsets.UTF_8);
    }

    private static void parseForm(String text, Map<String, String> out) {
        if (text == null || text.isEmpty() || !text.contains("=")) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            try {
                out.put(URLDecoder.decode(pair.substring(0, eq).trim(), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                out.put(pair.substring(0, eq).trim(), pair.substring(eq + 1));
            }
        }
    }

    private void log(String msg) {
        if (Boolean.parseBoolean(get("log", "true"))) System.out.println("[standin-appserver] " + msg);
    }
}
