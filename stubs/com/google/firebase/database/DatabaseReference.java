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
}
