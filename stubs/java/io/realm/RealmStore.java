// Stand-in for Realm Java (io.realm): the in-memory contents of one Realm path, one list of
// stored objects per model class. Stored objects are copies that belong to the store; a query
// hands out those copies, so a change made to one (inside a transaction) is what the next reader
// sees.
package io.realm;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();

    private final Map<Class<?>, List<Object>> tables = new HashMap<>();

    static synchronized RealmStore forPath(String path) {
        RealmStore store = STORES.get(path);
        if (store == null) {
            store = new RealmStore();
            STORES.put(path, store);
        }
        return store;
    }

    synchronized <E> List<E> snapshot(Class<E> clazz) {
        List<E> rows = new ArrayList<>();
        List<Object> table = tables.get(clazz);
        if (table != null) {
            for (Object row : table) {
                rows.add(clazz.cast(row));
            }
        }
        return rows;
    }

    synchronized <E> E newObject(Class<E> clazz) {
        E object = instantiate(clazz);
        table(clazz).add(object);
        return object;
    }

    /**
     * Stores a copy of object (and of the models it links to) and returns the copy. An object
     * that already belongs to this store is returned as it is.
     */
    @SuppressWarnings("unchecked")
    synchronized <E> E copyIn(E object) {
        return (E) copyIn(object, new IdentityHashMap<Object, Object>());
    }

    private Object copyIn(Object object, Map<Object, Object> copies) {
        if (holds(object)) {
            return object;
        }
        Object copy = copies.get(object);
        if (copy != null) {
            return copy;
        }
        copy = instantiate(object.getClass());
        copies.put(object, copy);
        try {
            for (Class<?> k = object.getClass(); k != null && k != RealmObject.class && k != Object.class;
                 k = k.getSuperclass()) {
                for (Field field : k.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                        continue;
                    }
                    field.setAccessible(true);
                    Object value = field.get(object);
                    if (value instanceof RealmModel) {
                        value = copyIn(value, copies);
                    }
                    field.set(copy, value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        table(object.getClass()).add(copy);
        return copy;
    }

    private boolean holds(Object object) {
        List<Object> table = tables.get(object.getClass());
        if (table != null) {
            for (Object row : table) {
                if (row == object) {
                    return true;
                }
            }
        }
        return false;
    }

    private List<Object> table(Class<?> clazz) {
        List<Object> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
        }
        return table;
    }

    private static <E> E instantiate(Class<E> clazz) {
        try {
            java.lang.reflect.Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not create an object of " + clazz.getName(), e);
        }
    }
}
