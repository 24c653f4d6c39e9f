// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database): a location in the
// in-memory JSON tree. Writes are applied at once; listeners and completion listeners are then called
// on the main looper.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError databaseError, DatabaseReference databaseReference);
    }

    DatabaseReference(DatabaseStore store, List<String> path) {
        super(store, path, null, null);
    }

    /**
     * pathString may hold several segments separated by slashes; empty segments are skipped, so
     * "/pictures" and "a//b" work.
     */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(DatabaseStore.split(pathString));
        return new DatabaseReference(store, Collections.unmodifiableList(childPath));
    }

    /**
     * A child under a new key that sorts after every key pushed before it. Nothing is written.
     */
    public DatabaseReference push() {
        return child(DatabaseStore.nextPushKey());
    }

    /** The last segment of the path, or null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /**
     * value may be a Map, a List, a String, a Boolean, a Number, null (removes the location) or any
     * other object (turned into JSON with Gson). ServerValue.TIMESTAMP inside it becomes the time
     * of the write.
     */
    public void setValue(Object value) {
        store.set(this, value, null);
    }

    public void setValue(Object value, CompletionListener listener) {
        store.set(this, value, listener);
    }

    /**
     * Writes each entry at its own path below this location (keys may hold slashes), all in one
     * step; locations not named keep their values. A null value removes its location.
     */
    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        store.update(this, update, listener);
    }

    public void removeValue() {
        store.set(this, null, null);
    }

    @Override
    public String toString() {
        return "/" + DatabaseStore.join(path);
    }
}
