// Stand-in for Firebase Realtime Database (com.google.firebase.database.FirebaseDatabase): a local
// tree store kept as JSON in <filesDir>/realtime_database.json, read and written on every call.
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FirebaseDatabase {
    private static final Object LOCK = new Object();
    private final File file;

    private FirebaseDatabase(FirebaseApp app) {
        file = new File(app.getApplicationContext().getFilesDir(), "realtime_database.json");
    }

    /**
     * Firebase hands back one cached instance per app; this stub builds a new one on every call,
     * and those instances share only the static LOCK and the same file.
     */
    public static FirebaseDatabase getInstance(FirebaseApp app) {
        return new FirebaseDatabase(app);
    }

    /**
     * Firebase rejects path keys containing . # $ [ or ]; this stub accepts any key, dropping only
     * empty segments.
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, new ArrayList<>()).child(path);
    }

    /** The value at path: a HashMap for an object, the plain value for a leaf, null when absent. */
    Object read(List<String> path) throws Exception {
        synchronized (LOCK) {
            Object node = load();
            for (String key : path) {
                node = node instanceof HashMap ? ((HashMap<?, ?>) node).get(key) : null;
            }
            return node;
        }
    }

    /** Sets the value at path, creating the nodes above it; null removes it. */
    @SuppressWarnings("unchecked")
    void write(List<String> path, Object value) throws Exception {
        synchronized (LOCK) {
            HashMap<String, Object> root = load();
            HashMap<String, Object> node = root;
            for (String key : path.subList(0, path.size() - 1)) {
                Object child = node.get(key);
                if (!(child instanceof HashMap)) {
                    child = new HashMap<String, Object>();
                    node.put(key, child);
                }
                node = (HashMap<String, Object>) child;
            }
            // For an empty path (the root reference), this stub fails and returns a failed Task,
            // whereas Firebase lets a root write replace the whole tree.
            String last = path.get(path.size() - 1);
            if (value == null) node.remove(last); else node.put(last, value);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new JSONObject(root).toString().getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, Object> load() throws Exception {
        if (!file.exists()) return new HashMap<>();
        String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        return (HashMap<String, Object>) fromJson(new JSONObject(json));
    }

    /** JSON objects become HashMaps, arrays ArrayLists, whole numbers Longs. */
    private static Object fromJson(Object json) throws Exception {
        if (json instanceof JSONObject) {
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(fromJson(((JSONArray) json).get(i)));
            return list;
        }
        if (json instanceof Integer) return ((Integer) json).longValue();
        return json == JSONObject.NULL ? null : json;
    }
}
