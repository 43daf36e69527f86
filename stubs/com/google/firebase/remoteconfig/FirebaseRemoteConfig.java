// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig):
// defaults from the XML defaults map; a fetch reads <filesDir>/remote_config.json (a JSON object
// key -> value, set by a run) and its values then take the place of the defaults.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Context context;
    private final HashMap<String, String> defaults = new HashMap<>();
    private final HashMap<String, String> activated = new HashMap<>();

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    /** One instance per application (a new one for a new application context). */
    public static synchronized FirebaseRemoteConfig getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) instance = new FirebaseRemoteConfig(app);
        return instance;
    }

    /** Reads <defaultsMap><entry><key>k</key><value>v</value></entry></defaultsMap>. */
    public Task<Void> setDefaultsAsync(int xmlResId) {
        try (XmlResourceParser parser = context.getResources().getXml(xmlResId)) {
            String key = null, value = null;
            for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlResourceParser.START_TAG && "key".equals(parser.getName())) key = parser.nextText();
                else if (event == XmlResourceParser.START_TAG && "value".equals(parser.getName())) value = parser.nextText();
                else if (event == XmlResourceParser.END_TAG && "entry".equals(parser.getName())) {
                    synchronized (this) { defaults.put(key, value); }
                    key = value = null;
                }
            }
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** True when the file held values, which are now active; false when there was none. */
    public Task<Boolean> fetchAndActivate() {
        File file = new File(context.getFilesDir(), "remote_config.json");
        if (!file.exists()) return Tasks.forResult(false);
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            synchronized (this) {
                // Firebase activation replaces the whole active set; here, keys missing from the
                // file stay active from an earlier fetch.
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    activated.put(key, json.getString(key));
                }
            }
            // Firebase returns false when the fetched values were already active; this stub
            // returns true on every call while the file is non-empty.
            return Tasks.forResult(json.length() > 0);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public synchronized String getString(String key) {
        String value = activated.containsKey(key) ? activated.get(key) : defaults.get(key);
        return value == null ? "" : value;
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            // When an active value is not a number, Firebase falls back to its default; this stub
            // returns 0 without trying the default.
            return 0;
        }
    }
}
