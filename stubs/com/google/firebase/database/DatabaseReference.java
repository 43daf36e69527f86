// Stand-in for Firebase Realtime Database's DatabaseReference: a path into the local tree store of
// FirebaseDatabase; writes and reads happen at once and answer through completed Tasks.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        // Keys are not checked for forbidden characters here, unlike Firebase, which throws on . #
        // $ [ ].
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) childPath.add(key);
        }
        return new DatabaseReference(database, childPath);
    }

    public Task<Void> setValue(Object value) {
        try {
            database.write(path, value);
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public Task<DataSnapshot> get() {
        try {
            return Tasks.forResult(new DataSnapshot(database.read(path)));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
