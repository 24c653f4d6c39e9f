// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database): a location plus an
// optional orderByChild/equalTo filter, to which listeners are attached. Listeners are called on the
// main looper: first with the data as it is when they are added, then after every change.
package com.google.firebase.database;

import java.util.List;

public class Query {
    final DatabaseStore store;
    final List<String> path;
    /** The child path the query orders by, or null for key order. */
    final String orderByChild;
    /** The value a child must have at orderByChild, or null for no filter. */
    final String equalTo;

    Query(DatabaseStore store, List<String> path, String orderByChild, String equalTo) {
        this.store = store;
        this.path = path;
        this.orderByChild = orderByChild;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String path) {
        return new Query(store, this.path, path, equalTo);
    }

    public Query equalTo(String value) {
        return new Query(store, path, orderByChild, value);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(store, path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        store.addValueListener(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        store.addValueListener(this, listener, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        store.addChildListener(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        store.removeListener(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        store.removeListener(this, listener);
    }

    boolean isDefault() {
        return orderByChild == null && equalTo == null;
    }

    boolean sameSpec(Query other) {
        return equal(orderByChild, other.orderByChild) && equal(equalTo, other.equalTo);
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
