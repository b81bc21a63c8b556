// Stand-in for Firebase Remote Config: defaults from an XML resource, and a "fetch" that reads
// key=value lines from the local file named by the system property firebase.remoteconfig.file.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class FirebaseRemoteConfig {
    private static final String FILE_PROPERTY = "firebase.remoteconfig.file";

    private static FirebaseRemoteConfig instance;

    private final FirebaseApp app;
    private final List<ConfigUpdateListener> updateListeners = new ArrayList<>();
    private FirebaseRemoteConfigSettings settings;
    private Map<String, String> defaults = new HashMap<>();
    private Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched;

    private FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
    }

    /**
     * The instance of the current default app; a re-initialised app gets a new one.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseRemoteConfig(app);
        }
        return instance;
    }

    /**
     * The settings are stored but never read, so the minimum fetch interval throttles nothing
     * here, while Firebase serves fetches within that interval from its cache.
     */
    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /**
     * Reads <defaultsMap><entry><key>K</key><value>V</value></entry>...</defaultsMap>.
     */
    public Task<Void> setDefaultsAsync(int xmlResId) {
        Map<String, String> values = new HashMap<>();
        XmlResourceParser parser = null;
        try {
            parser = app.getApplicationContext().getResources().getXml(xmlResId);
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                    event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "key".equals(parser.getName())) {
                    key = parser.nextText().trim();
                } else if (event == XmlPullParser.START_TAG && "value".equals(parser.getName())) {
                    value = parser.nextText();
                } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
                    if (key != null) {
                        values.put(key, value != null ? value : "");
                    }
                    key = null;
                    value = null;
                }
            }
        } catch (XmlPullParserException | IOException | RuntimeException e) {
            return Tasks.forException(new FirebaseRemoteConfigException(
                    "Could not read defaults " + xmlResId,
                    FirebaseRemoteConfigException.Code.DEFAULTS_FAILED, e));
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
        synchronized (this) {
            defaults = values;
        }
        return Tasks.forResult(null);
    }

    /**
     * Fails, keeping the active values, when the property is unset or the file can't be read.
     */
    public Task<Boolean> fetchAndActivate() {
        try {
            Map<String, String> values = readConfigFile();
            synchronized (this) {
                fetched = values;
            }
        } catch (FirebaseRemoteConfigException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(activateFetched());
    }

    public Task<Boolean> activate() {
        return Tasks.forResult(activateFetched());
    }

    /**
     * There is no real-time server, so the listener is kept but never called.
     */
    public synchronized void addOnConfigUpdateListener(ConfigUpdateListener listener) {
        updateListeners.add(listener);
    }

    public long getLong(String key) {
        String value = getValue(key);
        if (value == null) {
            return 0;
        }
        // An active value that won't parse gives 0 here without looking at the defaults, whereas
        // Firebase then falls back to the default value; the trim is this stub's own.
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getString(String key) {
        String value = getValue(key);
        return value != null ? value : "";
    }

    private synchronized String getValue(String key) {
        String value = active.get(key);
        return value != null ? value : defaults.get(key);
    }

    /**
     * Makes the last fetched values active; true when that changed them.
     */
    private synchronized boolean activateFetched() {
        // Equal contents count as no change here, whereas Firebase compares fetch times, so a
        // fresh fetch of unchanged values still activates and gives true there.
        if (fetched == null || fetched.equals(active)) {
            return false;
        }
        active = fetched;
        return true;
    }

    private static Map<String, String> readConfigFile() throws FirebaseRemoteConfigException {
        String path = System.getProperty(FILE_PROPERTY);
        if (path == null || path.isEmpty()) {
            throw new FirebaseRemoteConfigException("No config source: " + FILE_PROPERTY
                    + " is not set", FirebaseRemoteConfigException.Code.FETCH_FAILED);
        }
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(new File(path).toPath())) {
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException | IllegalArgumentException e) {
            throw new FirebaseRemoteConfigException("Could not read " + path,
                    FirebaseRemoteConfigException.Code.FETCH_FAILED, e);
        }
        Map<String, String> values = new HashMap<>();
        for (String name : properties.stringPropertyNames()) {
            values.put(name, properties.getProperty(name));
        }
        return values;
    }
}
