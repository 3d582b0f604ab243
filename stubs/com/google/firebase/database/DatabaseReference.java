// Stand-in for Firebase's DatabaseReference (stubs/, see README): one key of the in-memory store,
// or its root.
package com.google.firebase.database;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String key) {
        super(database, key, null, null, null);
    }

    public void setValue(Object value) {
        database.write(key, value);
    }

    public void removeValue() {
        database.write(key, null);
    }

    /**
     * Runs handler on the value held now and writes what it sets, unless it aborts; the store is on
     * one thread, so nothing else writes in between.
     */
    public void runTransaction(Transaction.Handler handler) {
        // Runs handler once; Firebase may rerun it, first with null.
        MutableData data = new MutableData(database.values.get(key));
        boolean committed = handler.doTransaction(data).committed;
        if (committed) database.write(key, data.getValue());
        handler.onComplete(null, committed, new DataSnapshot(key, database.values.get(key)));
    }
}
