// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database): an unchangeable copy
// of the data at a location (or of a query's result) at the time of an event.
package com.google.firebase.database;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private static final Gson GSON = new Gson();

    private final DatabaseReference ref;
    /** null, a String, Long, Double or Boolean, or an ordered Map of child nodes. */
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public String getKey() {
        return ref.getKey();
    }

    public boolean exists() {
        return node != null;
    }

    /**
     * The data as plain Java objects: HashMap for an object (ArrayList when its keys are mostly the
     * integers 0..n), String, Long for whole numbers, Double, Boolean; null when there is no data.
     */
    public Object getValue() {
        return DatabaseStore.export(node);
    }

    /**
     * The data turned into valueType through Gson (via its JSON form).
     */
    public <T> T getValue(Class<T> valueType) {
        return GSON.fromJson(GSON.toJsonTree(getValue()), valueType);
    }

    public DataSnapshot child(String path) {
        Object child = node;
        for (String key : DatabaseStore.split(path)) {
            child = child instanceof Map ? ((Map<?, ?>) child).get(key) : null;
        }
        return new DataSnapshot(ref.child(path), child);
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    public boolean hasChildren() {
        return getChildrenCount() > 0;
    }

    /** The children in the order of the query (key order when there is none). */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                children.add(new DataSnapshot(ref.child((String) entry.getKey()), entry.getValue()));
            }
        }
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
