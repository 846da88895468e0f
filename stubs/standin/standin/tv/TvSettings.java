/*
 * Stand-in for the settings and stored state of the TV the app casts to (its name, model, installed
 * apps, screen rotation, input source, function list, family album folder, screenshot picture...).
 * Read from tv.properties (UTF-8) and apps.json in a settings folder; any key can also be set in
 * code. Keys and defaults: see stubs/standin/resources/tv/tv.properties.
 */
package standin.tv;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class TvSettings {

    /** The folder shipped with the stand-ins, relative to the project folder (the working directory of mvn). */
    public static final String DEFAULT_FOLDER = "stubs/standin/resources/tv";

    public final File folder;
    private final Properties props = new Properties();
    /** Installed apps, each with the fields the app reads as bean.AppListInfo (pkgName, appName, ...). */
    private final List<Map<String, String>> apps = new ArrayList<>();

    public TvSettings(File folder) {
        this.folder = folder;
    }

    /** Reads tv.properties and apps.json from the folder (either may be missing). */
    public static TvSettings load(File folder) throws IOException {
        TvSettings s = new TvSettings(folder);
        File p = new File(folder, "tv.properties");
        if (p.isFile()) {
            try (Reader r = Files.newBufferedReader(p.toPath(), StandardCharsets.UTF_8)) {
                s.props.load(r);
            }
        }
        File a = new File(folder, s.get("apps", "apps.json"));
        if (a.isFile()) {
            List<Map<String, String>> list = new Gson().fromJson(new String(Files.readAllBytes(a.toPath()), StandardCharsets.UTF_8),
                    new TypeToken<List<LinkedHashMap<String, String>>>() {}.getType());
            if (list != null) s.apps.addAll(list);
        }
        return s;
    }

    public static TvSettings loadDefault() throws IOException {
        return load(new File(DEFAULT_FOLDER));
    }

    public synchronized String get(String key, String def) {
        String v = props.getProperty(key);
        return v == null ? def : v.trim();
    }

    public int getInt(String key, int def) {
        return Integer.parseInt(get(key, String.valueOf(def)));
    }

    public boolean getBool(String key, boolean def) {
        return Boolean.parseBoolean(get(key, String.valueOf(def)));
    }

    /** A comma-separated list; empty when unset. */
    public List<String> getList(String key) {
        return getList(key, "");
    }

    public List<String> getList(String key, String def) {
        String v = get(key, def);
        List<String> out = new ArrayList<>();
        for (String s : Arrays.asList(v.split(","))) {
            if (!s.trim().isEmpty()) out.add(s.trim());
        }
        return out;
    }

    public synchronized TvSettings set(String key, String value) {
        props.setProperty(key, value);
        return this;
    }

    /** A file named by a setting, relative to the settings folder; null when the setting is empty. */
    public File file(String key, String def) {
        String name = get(key, def);
        if (name.isEmpty()) return null;
        File f = new File(name);
        return f.isAbsolute() ? f : new File(folder, name);
    }

    public synchronized List<Map<String, String>> apps() {
        return new ArrayList<>(apps);
    }

    public synchronized Map<String, String> app(String pkgName) {
        for (Map<String, String> app : apps) {
            if (app.get("pkgName") != null && app.get("pkgName").equals(pkgName)) return app;
        }
        return null;
    }

    public synchronized boolean removeApp(String pkgName) {
        return apps.remove(app(pkgName));
    }
}
