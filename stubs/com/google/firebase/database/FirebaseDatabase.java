// Stand-in for the Firebase Realtime Database client (stubs/, see README): a small in-memory
// store, one per process, holding the top-level keys the app writes. It stands in for the server,
// so two screens in one process can play each other.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    final Map<String, Object> values = new TreeMap<>();
    final List<Query> listeners = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /**
     * A "/" in key makes no path here, unlike Firebase.
     */
    public DatabaseReference getReference(String key) {
        return new DatabaseReference(this, key);
    }

    /**
     * Writes value at key (null removes it) and tells the listeners at once; a write to the root,
     * key "", empties the store.
     */
    void write(String key, Object value) {
        if (key.isEmpty()) {
            for (String child : new ArrayList<>(values.keySet())) write(child, null);
            return;
        }
        Object old = value == null ? values.remove(key) : values.put(key, value);
        if (Objects.equals(old, value)) return;
        for (Query query : new ArrayList<>(listeners)) query.changed(key, old, value);
    }
}
