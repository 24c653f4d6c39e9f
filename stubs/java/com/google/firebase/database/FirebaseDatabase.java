// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database): one JSON tree held in
// memory for the process (the default app's database). Seed it with ordinary writes, e.g.
// FirebaseDatabase.getInstance().getReference().setValue(new Gson().fromJson(json, Map.class)).
package com.google.firebase.database;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final DatabaseStore store = new DatabaseStore();
    private boolean persistenceEnabled;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /**
     * Kept as a flag only: the tree lives in memory for the life of the process either way.
     */
    public synchronized void setPersistenceEnabled(boolean isEnabled) {
        persistenceEnabled = isEnabled;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(store, DatabaseStore.ROOT);
    }
}
