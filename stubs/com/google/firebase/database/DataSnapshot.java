// Stand-in for Firebase Realtime Database's DataSnapshot: the value read from the local tree store.
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** Nested java.util.HashMaps for an object node, the plain value for a leaf, null when absent. */
    public Object getValue() {
        return value;
    }
}
