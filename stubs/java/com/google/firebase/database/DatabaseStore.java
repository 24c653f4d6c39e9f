// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database): the in-memory JSON
// tree behind one FirebaseDatabase and its listener registrations. Nodes are never changed once
// built: a write copies the maps along its path, so snapshots can share them safely.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Applies each write to the local tree at once and then posts listener events to the main looper,
 * unlike the Firebase Realtime Database, which also syncs every write with a server and can undo
 * it if the server rejects it.
 */
class DatabaseStore {
    static final List<String> ROOT = Collections.emptyList();

    private static final Gson GSON = new Gson();
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static long lastPushTime;
    private static final int[] lastPushRandom = new int[12];

    /** Keys that are 32-bit integers come first, in numeric order; then the rest as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asInt(a);
            Integer ib = asInt(b);
            if (ia != null && ib != null) {
                return ia.compareTo(ib);
            }
            if (ia != null) {
                return -1;
            }
            if (ib != null) {
                return 1;
            }
            return a.compareTo(b);
        }
    };

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private static class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        Object last;
        volatile boolean removed;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }

        Object listener() {
            return valueListener != null ? valueListener : childListener;
        }
    }

    // ---- paths and keys

    static List<String> split(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys;
    }

    static String join(List<String> path) {
        StringBuilder sb = new StringBuilder();
        for (String key : path) {
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(key);
        }
        return sb.toString();
    }

    static Integer asInt(String key) {
        try {
            int value = Integer.parseInt(key);
            return String.valueOf(value).equals(key) ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * 8 characters of the time in milliseconds, then 12 random ones. Keys made in the same
     * millisecond add one to the random part of the previous key, so they still sort in order.
     */
    static synchronized String nextPushKey() {
        long now = System.currentTimeMillis();
        boolean sameTime = now == lastPushTime;
        lastPushTime = now;
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        if (!sameTime) {
            for (int i = 0; i < 12; i++) {
                lastPushRandom[i] = RANDOM.nextInt(64);
            }
        } else {
            int i = 11;
            while (i >= 0 && lastPushRandom[i] == 63) {
                lastPushRandom[i] = 0;
                i--;
            }
            if (i >= 0) {
                lastPushRandom[i]++;
            }
        }
        for (int i = 0; i < 12; i++) {
            key[8 + i] = PUSH_CHARS.charAt(lastPushRandom[i]);
        }
        return new String(key);
    }

    // ---- values in and out

    /**
     * Turns a value given to setValue into a node: a TreeMap in key order for objects, String,
     * Long, Double or Boolean for leaves, null for nothing (null, empty maps and lists).
     */
    static Object normalize(Object value, long now) {
        if (value == null) {
            return null;
        }
        if (value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            return number((Number) value);
        }
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (map.size() == 1 && "timestamp".equals(map.get(".sv"))) {
                // ServerValue.TIMESTAMP becomes this device's clock at the moment of the write,
                // whereas Firebase replaces it with the server's time.
                return now;
            }
            TreeMap<String, Object> node = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                Object child = normalize(entry.getValue(), now);
                if (child != null) {
                    // Keys are stored without the check Firebase makes, which throws a
                    // DatabaseException for keys holding '.', '#', '$', '[' or ']'.
                    node.put(String.valueOf(entry.getKey()), child);
                }
            }
            return node.isEmpty() ? null : node;
        }
        if (value instanceof List) {
            List<?> list = (List<?>) value;
            TreeMap<String, Object> node = new TreeMap<>(KEY_ORDER);
            for (int i = 0; i < list.size(); i++) {
                Object child = normalize(list.get(i), now);
                if (child != null) {
                    node.put(String.valueOf(i), child);
                }
            }
            return node.isEmpty() ? null : node;
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        // Other objects go through Gson, which reads their fields, whereas Firebase maps them with
        // its own class mapper, which uses public getters and fields and honours its Exclude and
        // PropertyName annotations, so the stored data can differ.
        return normalize(fromJson(GSON.toJsonTree(value)), now);
    }

    private static Object number(Number number) {
        if (number instanceof Double || number instanceof Float) {
            double d = number.doubleValue();
            if (Math.floor(d) == d && d <= Long.MAX_VALUE && d >= Long.MIN_VALUE) {
                return (long) d;
            }
            return d;
        }
        return number.longValue();
    }

    private static Object fromJson(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) element).entrySet()) {
                map.put(entry.getKey(), fromJson(entry.getValue()));
            }
            return map;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : (JsonArray) element) {
                list.add(fromJson(item));
            }
            return list;
        }
        JsonPrimitive primitive = (JsonPrimitive) element;
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            return Double.valueOf(primitive.getAsString());
        }
        return primitive.getAsString();
    }

    /**
     * A node as plain Java objects for DataSnapshot.getValue(): new HashMaps, or ArrayLists when all
     * keys are integers from 0 and the largest is less than twice the number of children.
     */
    static Object export(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<?, ?> map = (Map<?, ?>) node;
        int maxKey = -1;
        boolean allIntegerKeys = true;
        for (Object key : map.keySet()) {
            Integer index = asInt((String) key);
            if (index == null || index < 0) {
                allIntegerKeys = false;
                break;
            }
            maxKey = Math.max(maxKey, index);
        }
        if (allIntegerKeys && maxKey < 2 * map.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies(maxKey + 1, null));
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                list.set(asInt((String) entry.getKey()), export(entry.getValue()));
            }
            return list;
        }
        HashMap<String, Object> result = new HashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            result.put((String) entry.getKey(), export(entry.getValue()));
        }
        return result;
    }

    // ---- the tree

    private static Object getAt(Object node, List<String> path) {
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object putAt(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            copy.putAll((Map<String, Object>) node);
        }
        String key = path.get(index);
        Object child = putAt(copy.get(key), path, index + 1, value);
        if (child == null) {
            copy.remove(key);
        } else {
            copy.put(key, child);
        }
        return copy.isEmpty() ? null : copy;
    }

    /**
     * What a query sees: the node at its path, or, with orderByChild, the children (filtered by
     * equalTo) ordered by that child's value and then by key.
     */
    private Object view(Query query) {
        Object node = getAt(root, query.path);
        if (query.isDefault()) {
            return node;
        }
        if (!(node instanceof Map)) {
            return null;
        }
        final List<String> orderPath = query.orderByChild == null ? ROOT : split(query.orderByChild);
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            Object value = getAt(entry.getValue(), orderPath);
            if (query.equalTo == null || query.equalTo.equals(value)) {
                children.add(new AbstractMap.SimpleImmutableEntry<>((String) entry.getKey(), entry.getValue()));
            }
        }
        Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                int byValue = compareValues(getAt(a.getValue(), orderPath), getAt(b.getValue(), orderPath));
                return byValue != 0 ? byValue : KEY_ORDER.compare(a.getKey(), b.getKey());
            }
        });
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            result.put(child.getKey(), child.getValue());
        }
        return result.isEmpty() ? null : result;
    }

    /** null, then false, true, numbers, strings, and objects last. */
    private static int compareValues(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return rankA - rankB;
        }
        if (a instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (Boolean.FALSE.equals(value)) {
            return 1;
        }
        if (Boolean.TRUE.equals(value)) {
            return 2;
        }
        if (value instanceof Number) {
            return 3;
        }
        if (value instanceof String) {
            return 4;
        }
        return 5;
    }

    // ---- writes

    synchronized void set(DatabaseReference ref, Object value, DatabaseReference.CompletionListener listener) {
        root = putAt(root, ref.path, 0, normalize(value, System.currentTimeMillis()));
        afterWrite(ref, listener);
    }

    synchronized void update(DatabaseReference ref, Map<String, Object> values,
                             DatabaseReference.CompletionListener listener) {
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            List<String> path = new ArrayList<>(ref.path);
            path.addAll(split(entry.getKey()));
            // Entries are applied one after another in the map's iteration order, so with
            // overlapping paths the later entry wins, whereas Firebase rejects an update in which
            // one path is an ancestor of another.
            root = putAt(root, path, 0, normalize(entry.getValue(), now));
        }
        afterWrite(ref, listener);
    }

    private void afterWrite(final DatabaseReference ref, final DatabaseReference.CompletionListener listener) {
        for (Registration registration : new ArrayList<>(registrations)) {
            Object now = view(registration.query);
            Object before = registration.last;
            if (now == null ? before != null : !now.equals(before)) {
                registration.last = now;
                if (registration.valueListener != null) {
                    postValue(registration, now);
                } else {
                    postChildEvents(registration, before, now);
                }
            }
        }
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(null, ref);
                }
            });
        }
    }

    // ---- listeners

    synchronized void addValueListener(Query query, ValueEventListener listener, boolean single) {
        Registration registration = new Registration(query, listener, null);
        registration.last = view(query);
        if (!single) {
            registrations.add(registration);
        }
        postValue(registration, registration.last);
    }

    synchronized void addChildListener(Query query, ChildEventListener listener) {
        Registration registration = new Registration(query, null, listener);
        registration.last = view(query);
        registrations.add(registration);
        postChildEvents(registration, null, registration.last);
    }

    /**
     * Removing from a location without a filter also removes the listener from the filtered
     * queries at that location.
     */
    synchronized void removeListener(Query query, Object listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration registration = registrations.get(i);
            if (registration.listener() == listener && registration.query.path.equals(query.path)
                    && (query.isDefault() || registration.query.sameSpec(query))) {
                registration.removed = true;
                registrations.remove(i);
            }
        }
    }

    private void postValue(final Registration registration, final Object node) {
        final DataSnapshot snapshot = new DataSnapshot(registration.query.getRef(), node);
        post(new Runnable() {
            @Override
            public void run() {
                if (!registration.removed) {
                    registration.valueListener.onDataChange(snapshot);
                }
            }
        });
    }

    /**
     * Removed children first (with their old data), then added ones, then changed ones, each with
     * the key of the child before it in the new order.
     */
    private void postChildEvents(final Registration registration, Object before, Object now) {
        // onChildMoved is never called here, even when a changed value moves a child to a new
        // place in an ordered query, whereas Firebase reports such a move.
        final DatabaseReference ref = registration.query.getRef();
        Map<?, ?> oldChildren = before instanceof Map ? (Map<?, ?>) before : Collections.emptyMap();
        Map<?, ?> newChildren = now instanceof Map ? (Map<?, ?>) now : Collections.emptyMap();
        final List<Runnable> events = new ArrayList<>();
        for (Map.Entry<?, ?> entry : oldChildren.entrySet()) {
            if (!newChildren.containsKey(entry.getKey())) {
                final DataSnapshot snapshot = new DataSnapshot(ref.child((String) entry.getKey()), entry.getValue());
                events.add(new Runnable() {
                    @Override
                    public void run() {
                        registration.childListener.onChildRemoved(snapshot);
                    }
                });
            }
        }
        List<Runnable> changed = new ArrayList<>();
        String previous = null;
        for (Map.Entry<?, ?> entry : newChildren.entrySet()) {
            final String key = (String) entry.getKey();
            final String previousKey = previous;
            final DataSnapshot snapshot = new DataSnapshot(ref.child(key), entry.getValue());
            if (!oldChildren.containsKey(key)) {
                events.add(new Runnable() {
                    @Override
                    public void run() {
                        registration.childListener.onChildAdded(snapshot, previousKey);
                    }
                });
            } else if (!entry.getValue().equals(oldChildren.get(key))) {
                changed.add(new Runnable() {
                    @Override
                    public void run() {
                        registration.childListener.onChildChanged(snapshot, previousKey);
                    }
                });
            }
            previous = key;
        }
        events.addAll(changed);
        if (events.isEmpty()) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (Runnable event : events) {
                    if (registration.removed) {
                        return;
                    }
                    event.run();
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
