// Stand-in for Firebase's Query (stubs/, see README): a location of the in-memory store, optionally
// filtered to the root's children that hold one value. Each listener added is held as its own Query.
package com.google.firebase.database;

import java.util.Map;

public class Query {

    final FirebaseDatabase database;
    final String key;
    /** The value the root's children must hold to count for a child listener; null: any value. */
    final Object equalTo;
    private final ValueEventListener valueListener;
    private final ChildEventListener childListener;

    Query(FirebaseDatabase database, String key, Object equalTo,
          ValueEventListener valueListener, ChildEventListener childListener) {
        this.database = database;
        this.key = key;
        this.equalTo = equalTo;
        this.valueListener = valueListener;
        this.childListener = childListener;
    }

    public Query orderByValue() {
        return this;
    }

    public Query equalTo(String value) {
        return new Query(database, key, value, null, null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        // equalTo is kept but not applied to value listeners, unlike Firebase, which filters.
        database.listeners.add(new Query(database, key, equalTo, listener, null));
        addListenerForSingleValueEvent(listener);
        return listener;
    }

    /** Reads the value once; the listener is not kept. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        // Answers before returning; Firebase delivers later on the main thread.
        listener.onDataChange(new DataSnapshot(key, database.values.get(key)));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.listeners.add(new Query(database, key, equalTo, null, listener));
        for (Map.Entry<String, Object> child : new java.util.TreeMap<>(database.values).entrySet()) {
            if (holds(child.getValue())) {
                listener.onChildAdded(new DataSnapshot(child.getKey(), child.getValue()), null);
            }
        }
        return listener;
    }

    /** Detaches listener from this location, whatever query it was added through. */
    public void removeEventListener(Object listener) {
        database.listeners.removeIf(query -> query.key.equals(key)
                && (query.valueListener == listener || query.childListener == listener));
    }

    private boolean holds(Object value) {
        return value != null && (equalTo == null || equalTo.equals(value));
    }

    /** Tells this query's listener that the top-level child changed from old to value. */
    void changed(String child, Object old, Object value) {
        if (valueListener != null && key.equals(child)) {
            valueListener.onDataChange(new DataSnapshot(child, value));
        } else if (childListener != null && key.isEmpty() && holds(value) && !holds(old)) {
            childListener.onChildAdded(new DataSnapshot(child, value), null);
        }
    }
}
