/*
 * Stand-in for the TV's command channel: the websocket servers on 21095 and 31095 (setting
 * command.ports; CheckIsCommonCastHelper tells the TV kind by which of them answer) that take one
 * JSON request {"type","cmd","param"} per message (the tasks in com.pelvalix.mirror.dlna.task and
 * the remote-control keys) and answer it from the TV's settings and state: TV info, function list,
 * USB device id, installed apps (query, start, store page, install, uninstall), screen rotation,
 * input source, session data, media, screenshot. The screenshot picture is served over plain HTTP on
 * the same port, as ScreenShotsDLNATask builds its address. Remote keys are recorded in order.
 */
package standin.tv;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandChannel implements WsServer.Handler, WsServer.HttpFiles {

    private final StandInTv tv;
    private final List<WsServer> servers = new ArrayList<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private final List<String> requests = new ArrayList<>();
    private final List<String> keys = new ArrayList<>();
    private final List<String> storePages = new ArrayList<>();
    private final List<String> installRequests = new ArrayList<>();
    private int familyPhotoServerRequests;
    private int capturesTaken;
    private String sessionData = "";

    public CommandChannel(StandInTv tv) {
        this.tv = tv;
    }

    public void start() throws IOException {
        // the app tells the TV kind by these ports: 21095 the maker's TVs, 31095 "common" ones
        for (String port : tv.settings.getList("command.ports", "21095,31095")) {
            servers.add(new WsServer(tv.address, Integer.parseInt(port), this, this).startListening());
        }
        tv.log("command", "listening on " + tv.settings.getList("command.ports", "21095,31095"));
    }

    public void stop() {
        for (WsServer s : servers) s.close();
        servers.clear();
    }

    /** Every text request received, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The cmd of every RemoteKeyEvent, in order (key_up, key_down, ..., power, volumeup). */
    public synchronized List<String> keys() {
        return new ArrayList<>(keys);
    }

    public synchronized List<String> storePages() {
        return new ArrayList<>(storePages);
    }

    /** The param (APK path) of each Appstore/InstallApp. */
    public synchronized List<String> installRequests() {
        return new ArrayList<>(installRequests);
    }

    public synchronized int familyPhotoServerRequests() {
        return familyPhotoServerRequests;
    }

    public synchronized String sessionData() {
        return sessionData;
    }

    /** Whether a link whose last request holds this text is still open. */
    public boolean linkOpen(String request) {
        for (WsServer s : servers) {
            for (WebSocket ws : s.getConnections()) {
                if (ws.getAttachment() != null && ws.<String>getAttachment().contains(request)) return true;
            }
        }
        return false;
    }

    @Override
    public void text(WebSocket ws, String msg) {
        synchronized (this) {
            requests.add(msg);
        }
        ws.setAttachment(msg);
        String type, cmd, param;
        try {
            JsonObject o = JsonParser.parseString(msg).getAsJsonObject();
            type = str(o, "type");
            cmd = str(o, "cmd");
            param = str(o, "param");
        } catch (RuntimeException e) {
            tv.log("command", "not a request: " + msg);
            return;
        }
        tv.log("command", type + "/" + cmd + (param.isEmpty() ? "" : " " + param));
        String reply;
        try {
            reply = answer(ws, type, cmd, param);
        } catch (RuntimeException e) {
            tv.log("command", "bad request " + msg + ": " + e);
            return;
        }
        if (reply != null) {
            ws.send(reply);
        }
    }

    /** The reply to one request, or null when the TV sends none. */
    private String answer(WebSocket ws, String type, String cmd, String param) {
        TvSettings s = tv.settings;
        switch (type + "/" + cmd) {
            case "TVInfo/GetTVInfo": {
                Map<String, String> info = new LinkedHashMap<>();
                info.put("model", s.get("model", ""));
                info.put("mac", tv.mac());
                info.put("chip", s.get("chip", ""));
                info.put("skymid", s.get("skymid", ""));
                info.put("version", s.get("version", ""));
                info.put("activeId", s.get("activeId", ""));
                info.put("castconfig", s.get("castconfig", ""));
                return reply("MessageReturn", "TVInfoReturn", gson.toJson(info));
            }
            case "TVInfo/GetFunction":
                return reply("MessageReturn", "GetFunction", gson.toJson(s.getList("functions")));
            case "TVInfo/GetUsbDeviceId":
                return reply("MessageReturn", "UsbDeviceIdReturn", s.get("usbDeviceId", ""));
            case "Appstore/GetAppList":
                return reply("MessageReturn", "GetAppList", gson.toJson(s.apps()));
            case "Appstore/CheckAppWithVersion": {
                Map<String, String> app = s.app(param);
                return reply("MessageReturn", "CheckAppWithVersion", app == null ? "NotInstalled" : app.get("versionCode"));
            }
            case "Appstore/StartApp": {
                // param is "package/activity" or a package name
                String pkg = param.contains("/") ? param.substring(0, param.indexOf('/')) : param;
                if (s.app(pkg) == null) return reply("MessageReturn", "StartApp", "NotInstalled");
                tv.appStarted(pkg);
                return reply("MessageReturn", "StartApp", "Started");
            }
            case "Appstore/ShowStoreDetail":
                synchronized (this) {
                    storePages.add(param);
                }
                return reply("Appstore", "ShowStoreDetail", param);
            case "Appstore/InstallApp":
                synchronized (this) {
                    installRequests.add(param);
                }
                return reply("MessageReturn", "InstallApp", param);
            case "Appstore/UninstallApp":
                return reply("MessageReturn", "UninstallApp", s.removeApp(param) ? "Uninstalled" : "NotInstalled");
            case "ScreenRotation/GetRotation":
                return reply("ScreenRotationReturn", "GetRotation", s.get("rotation", "0"));
            case "ScreenRotation/IsRotatable":
                return reply("ScreenRotationReturn", "IsRotatable", String.valueOf(s.getBool("rotatable", true)));
            case "ScreenRotation/SwitchRotation":
                switchRotation(ws);
                return null;
            case "Source/GetSourceInfo":
                return reply("MessageReturn", "GetSourceInfoReturn", s.get("source", ""));
            case "Source/SetSource":
                // an input the TV does not have is refused with an empty param
                if (!s.getList("sources").contains(param)) return reply("MessageReturn", "GetSourceInfoReturn", "");
                s.set("source", param);
                return reply("MessageReturn", "GetSourceInfoReturn", param);
            case "SessionData/Write":
            case "SessionData/Read": {
                // param is bean.SessionData: {hostname, ip, json, port}; the TV keeps the last json written.
                // Like most replies, the answer carries the request's cmd (Read / Write).
                String stored;
                synchronized (this) {
                    if (cmd.equals("Write")) {
                        JsonObject data = JsonParser.parseString(param).getAsJsonObject();
                        sessionData = str(data, "json");
                    }
                    stored = sessionData;
                }
                return reply("MessageReturn", cmd, stored);
            }
            case "Media/getMediaSorce":
                return reply("MessageReturn", "getMediaSorce", gson.toJson(tv.nowPlaying()));
            case "Media/PlayMedia":
                tv.setNowPlaying("media", param);
                return reply("MessageReturn", "PlayMedia", param);
            case "Media/PlayLiveTV":
                tv.setNowPlaying("live", param);
                return reply("MessageReturn", "PlayLiveTV", param);
            case "Capture/Capture": {
                File pic = s.file("screenshot", "screenshot.jpg");
                int n;
                synchronized (this) {
                    n = ++capturesTaken;
                }
                // each capture gets its own address; all serve the TV's screenshot picture
                if (pic == null || !pic.isFile()) return reply("MessageReturn", "CaptureFailed", "");
                return reply("MessageReturn", "CaptureInfoReturn", "/capture/" + n + "/" + pic.getName());
            }
            case "FamilyPhotoServer/FamilyPhotoServer":
                synchronized (this) {
                    familyPhotoServerRequests++;
                }
                return null;
            default:
                if (type.equals("RemoteKeyEvent")) {
                    synchronized (this) {
                        keys.add(cmd);
                    }
                } else {
                    tv.log("command", "unknown request " + type + "/" + cmd);
                }
                return null;
        }
    }

    /** Answers start, then end after turning the screen a quarter (0 <-> 90), or error when the TV cannot rotate. */
    private void switchRotation(WebSocket ws) {
        TvSettings s = tv.settings;
        if (!s.getBool("rotatable", true)) {
            ws.send(reply("ScreenRotationReturn", "RotationState", "error"));
            return;
        }
        ws.send(reply("ScreenRotationReturn", "RotationState", "start"));
        new Thread(() -> {
            try {
                Thread.sleep(s.getInt("rotation.millis", 500));
            } catch (InterruptedException e) {
                return;
            }
            int rotation = (s.getInt("rotation", 0) + 90) % 180;
            s.set("rotation", String.valueOf(rotation));
            tv.rotated(rotation);
            if (ws.isOpen()) ws.send(reply("ScreenRotationReturn", "RotationState", "end"));
        }).start();
    }

    private String reply(String type, String cmd, String param) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("cmd", cmd);
        o.addProperty("param", param);
        return o.toString();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    @Override
    public byte[] get(String path) {
        File pic = tv.settings.file("screenshot", "screenshot.jpg");
        if (pic == null || !path.startsWith("/capture/") || !path.endsWith("/" + pic.getName())) return null;
        try {
            byte[] b = Files.readAllBytes(pic.toPath());
            tv.log("command", "served screenshot " + path + " (" + b.length + " bytes)");
            return b;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public String contentType(String path) {
        return path.endsWith(".png") ? "image/png" : "image/jpeg";
    }
}
