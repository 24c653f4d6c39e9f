// Stand-in for Realm Java 0.x/1.x (io.realm): a Realm backed by an in-memory store per
// configuration path (RealmStore). Each getInstance is a new instance on that store. Writes
// (copyToRealm, createObject) need an open write transaction, as in Realm; a model object that a
// query returned is the stored one, so setting a field on it inside a transaction updates the
// store.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public final class Realm extends BaseRealm {
    private final RealmStore store;
    private boolean inTransaction;

    private Realm(RealmConfiguration configuration) {
        super(configuration);
        this.store = RealmStore.forPath(configuration.getPath());
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return new Realm(configuration);
    }

    public void beginTransaction() {
        b();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        inTransaction = true;
    }

    public void commitTransaction() {
        b();
        if (!inTransaction) {
            throw new IllegalStateException("Not in a write transaction");
        }
        inTransaction = false;
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        checkWrite();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        return store.copyIn(object);
    }

    public <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects) {
        checkWrite();
        List<E> copies = new ArrayList<>();
        if (objects == null) {
            return copies;
        }
        for (E object : objects) {
            copies.add(copyToRealm(object));
        }
        return copies;
    }

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        checkWrite();
        return store.newObject(clazz);
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        b();
        return new RealmQuery<>(this, clazz);
    }

    <E extends RealmModel> List<E> rows(Class<E> clazz) {
        return store.snapshot(clazz);
    }

    private void checkWrite() {
        b();
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }
}
